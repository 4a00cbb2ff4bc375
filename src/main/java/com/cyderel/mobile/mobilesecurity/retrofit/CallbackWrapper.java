/*
 * Adapts an RxJava observer to the app's ErrorHandler: each emitted item goes to the subclass's
 * onSuccess, and each failure is sorted into one ErrorHandler callback. HTTP errors are classified
 * by the integer "code" field of the JSON error body. Connection, unknown-host and timeout
 * failures count as network errors; other throwables become unknown errors. The handler is held
 * through a WeakReference, so this observer does not keep it alive.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

public abstract class CallbackWrapper<T> extends DisposableObserver<T> {

    public WeakReference<ErrorHandler> errorHandlerRef;

    public CallbackWrapper(ErrorHandler errorHandler) {
        errorHandlerRef = new WeakReference<>(errorHandler);
    }

    /**
     * Nothing is needed on completion because results arrive through onNext.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException error = (HttpException) e;
            ResponseBody body = error.response().errorBody();
            String errorString = "";
            // Reading the error body consumes it; if the read fails, the failure is reported as a
            // network error and classification stops.
            try {
                errorString = body.string();
            } catch (IOException ex) {
                ex.printStackTrace();
                errorHandlerRef.get().onNetworkError();
                return;
            }

            // For example, a body {"code":10} calls onExpired, while a body that is not JSON or
            // has no integer code gives -1 and ends in onUnknownError.
            int errorCode = getErrorCode(errorString);
            if (errorCode==53
                    || errorCode==54
                    || errorCode==55) {
                // For codes 53 to 55 the body's "data" object is passed on, or null when it is
                // missing.
                errorHandlerRef.get().onMDL(getMDLData(errorString));
            }
            else if(errorCode==10){
                errorHandlerRef.get().onExpired();
            }
            else if (errorCode==20 || errorCode==11) {
                errorHandlerRef.get().onMaximumDevicesReached();
            }
            else if(errorCode==502){
                errorHandlerRef.get().onFreeLicenseType();
            }
            else if (errorCode==1 || errorCode==401) {
                errorHandlerRef.get().onBadLogin();
            }
            else if (errorCode==18) {
                errorHandlerRef.get().onIgnoreError();
            }
            else {
                // The message is the body's "message" field, or the JSON exception's text when
                // parsing fails.
                errorHandlerRef.get().onUnknownError(getErrorMessage(errorString));
            }

        }
        else if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            errorHandlerRef.get().onNetworkError();
        }
        else if (e instanceof IOException) {
            // Other I/O failures arrive here with their toString text, the two exceptions
            // ConnectivityInterceptor throws among them.
            errorHandlerRef.get().onUnknownError(e.toString());
        }
        else {
            errorHandlerRef.get().onUnknownError("nu stiu");
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public abstract void onSuccess(T response);

    private int getErrorCode(String errorString) {
        try {
            JSONObject jsonView = new JSONObject(errorString);
            return jsonView.getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    private String getErrorMessage(String errorString) {
        try {
            JSONObject jsonView = new JSONObject(errorString);
            return jsonView.getString("message");
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private JSONObject getMDLData(String errorString) {
        try {
            JSONObject jsonView = new JSONObject(errorString);
            return jsonView.getJSONObject("data");
        } catch (Exception e) {
            return null;
        }
    }
}
