package com.dalteria.ppm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalteria.ppm.DTO.ErrorResponse;
import com.dalteria.ppm.R;
import com.google.gson.Gson;

import retrofit2.Response;

/**
 * Helps with failed API calls: it turns an error body into an ErrorResponse and shows a message in
 * a one-button dialog.
 */
public class ApiErrorUtils {
    /** The error body as an ErrorResponse; null when the body is empty. */
    public static ErrorResponse parseError(Response<?> response) {
        // Only for unsuccessful responses, whose errorBody holds the server's JSON error. Reading
        // it consumes the body stream.
        return new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
    }

    public static void showDialog(Context context, String message) {
        // The context must be able to show a window, such as an Activity. The OK button only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
