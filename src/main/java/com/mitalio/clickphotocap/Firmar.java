package com.mitalio.clickphotocap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen where the customer signs the vehicle pick-up order with a finger. Accepting finishes with
 * RESULT_FIRST_USER (1), the result AperturarOrden waits for before it enables saving. The accept
 * button is enabled by the first stroke.
 */
public class Firmar extends AppCompatActivity {

    public Button btn_aceptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_firmar);

        btn_aceptar = findViewById(R.id.button_aceptar_firma);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });

        findViewById(R.id.lienzo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    btn_aceptar.setEnabled(true);
                }
                // false lets the Lienzo draw the stroke.
                return false;
            }
        });
    }

    /**
     * Shows the strokes as the finger draws them.
     */
    public static class Lienzo extends View {
        private final Path trazo = new Path();
        private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Lienzo(Context context, AttributeSet attrs) {
            super(context, attrs);
            pincel.setColor(Color.BLACK);
            pincel.setStyle(Paint.Style.STROKE);
            pincel.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(trazo, pincel);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                trazo.moveTo(event.getX(), event.getY());
            } else {
                trazo.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }
    }
}
