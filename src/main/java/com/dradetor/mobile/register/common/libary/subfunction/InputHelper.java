/*
 * Shows modal input dialogs that write the typed text back onto the view that opened them and pass
 * it on to the hosting screen. The Context given to the constructor must implement
 * CommonFunctionCallBack. On confirm, a dialog sets the text on the trigger view, then passes the
 * view's tag, parsed as an int, with the text to callBackFunction. The shorter overloads default
 * to a digits-only key listener. The check-code variant uses another layout that also shows a
 * supplied image.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBack;

public class InputHelper {
    private Context context;
    /**
     * Receives confirmed input; it is the same object as context, cast once.
     */
    private CommonFunctionCallBack parentFunction;
    
    public InputHelper(Context context) {
        super();
        this.context = context;
        // Throws ClassCastException if the Context does not implement CommonFunctionCallBack.
        parentFunction = (CommonFunctionCallBack)context;
    } //public InputHelper(Context context) {
    
    /**
     * Uses the digits-only listener and a plain text input type.
     */
    public void inputDataDialog(final View v, final String title)
    {
        // DigitsKeyListener(false, false) allows neither a sign nor a decimal point, only the
        // digits 0–9.
        inputDataDialog(v, title, new DigitsKeyListener(false, false), InputType.TYPE_CLASS_TEXT);
    } //public void inputDataDialog(View v, String title)
    
    /**
     * inputDataDialog - 顯示輸入對話視窗
     * title - 輸入對話視窗的標題文字
     */
    public void inputDataDialog(final View v, final String title, final int inputType)
    {
        // Same digits-only listener, with the caller's input type.
        inputDataDialog(v, title, new DigitsKeyListener(false, false), inputType);
    } //public void inputDataDialog(View v, String title, int inputType)
    
    /**
     * inputCheckCodeDialog - 顯示輸入對話視窗
     * View v - 觸發呼叫
     * title - 輸入對話視窗的標題文字
     */
    public void inputCheckCodeDialog(final View v, final String title, final int inputType, Bitmap bitmap)
    {
        // Delegates with the digits-only listener, keeping the caller's input type and image.
        inputCheckCodeDialog(v, title, new DigitsKeyListener(false, false), inputType, bitmap);
    } //public void inputCheckCodeDialog(View v, String title, int inputType, Bitmap bitmap)
    
    /**
     * inputDataDialog - 顯示輸入對話視窗
     * View v - 觸發呼叫
     * title - 輸入對話視窗的標題文字
     */
    public void inputDataDialog(final View v, final String title, DigitsKeyListener digits, final int inputType)
    {
        // get the dialog layout view
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent because the dialog hosts the view.
        View promptView = layoutInflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    
        // set the layout to alertdialog builder
        alertDialogBuilder.setView(promptView);
    
        TextView textView = (TextView) promptView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
    
        textView.setText(title);
    
        userInput.setKeyListener(digits);
        // Called after setKeyListener, this replaces the input type the listener set, so the
        // keyboard shown follows inputType.
        userInput.setRawInputType(inputType);
        DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false, true);
    
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // A Button is also a TextView, so for a Button both checks match
                                // and the same text is set twice.
                                if( v instanceof Button ) {
                                    ((Button)v).setText(userInput.getText().toString());
                                } //if( v instanceof  Button ) {
                                if( v instanceof TextView ) {
                                    ((TextView)v).setText(userInput.getText().toString());
                                } //if( v instanceof TextView ) {
                                // The trigger view's tag must hold an integer string: a missing
                                // tag throws NullPointerException and a non-numeric one
                                // NumberFormatException, after the view text has already changed.
                                parentFunction.callBackFunction(Integer.parseInt(v.getTag().toString()), userInput.getText().toString());
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel closes the dialog without a callback and leaves the view
                                // text unchanged.
                                dialog.cancel();
                            }
                        });
    
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // When the field gains focus, the dialog window is told to keep the soft keyboard visible;
        // the listener is attached after create() because it needs alertDialog.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b==true) {
                    alertDialog.getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.
                                    SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // show it
        alertDialog.show();
    } //public void inputDataDialog(final View v, final String title, DigitsKeyListener digits, final int inputType)
    
    /**
     * inputCheckCodeDialog - 顯示輸入對話視窗
     * View v - 觸發呼叫
     * title - 輸入對話視窗的標題文字
     */
    public void inputCheckCodeDialog(final View v, final String title, DigitsKeyListener digits, final int inputType, Bitmap bitmap)
    {
        // get the dialog layout view
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Same flow as inputDataDialog, but with a layout that also holds the check-code image.
        View promptView = layoutInflater.inflate(R.layout.checkcodeinputdialog, null);
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        
        // set the layout to alertdialog builder
        alertDialogBuilder.setView(promptView);
        
        TextView textView = (TextView) promptView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        
        ImageView checkCodeImg = (ImageView)promptView.findViewById(R.id.checkCodeImg);
        // The given bitmap is shown as-is above the input field.
        checkCodeImg.setImageBitmap(bitmap);
        
        textView.setText(title);
        
        userInput.setKeyListener(digits);
        // As in inputDataDialog, the raw type set last decides the keyboard shown.
        userInput.setRawInputType(inputType);
        DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false, true);
        
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                if( v instanceof Button ) {
                                    ((Button)v).setText(userInput.getText().toString());
                                } //if( v instanceof  Button ) {
                                if( v instanceof TextView ) {
                                    ((TextView)v).setText(userInput.getText().toString());
                                } //if( v instanceof TextView ) {
                                // Same tag rule as inputDataDialog: the tag must parse as an int,
                                // or the confirm throws after the view text is set.
                                parentFunction.callBackFunction(Integer.parseInt(v.getTag().toString()), userInput.getText().toString());
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Cancel closes without a callback.
                                dialog.cancel();
                            }
                        });
        
        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Forces the soft keyboard visible once the field gains focus.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b==true) {
                    alertDialog.getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.
                                    SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // show it
        alertDialog.show();
    } //public void inputCheckCodeDialog(final View v, final String title, DigitsKeyListener digits, final int inputType, Bitmap bitmap)
} //public class InputHelper {
