/*
 * Stand-in for the camera barcode view of the barcodescanner library, which no registry serves.
 * It is a device stand-in: there is no camera behind it, so startCamera shows nothing and no frame
 * is decoded. A decoded code reaches the screen through its ResultHandler.handleResult, as it
 * does from the camera. Only the members the app calls are here.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.View;

import com.google.zxing.Result;

/**
 * Extends plain View; the library's ZXingScannerView is a FrameLayout-based view holding a camera
 * preview.
 */
public class ZXingScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        // No camera device here: nothing is opened and no frame reaches resultHandler.
    }

    public void stopCamera() {
        // No camera device here: nothing was opened, so nothing is released.
    }
}
