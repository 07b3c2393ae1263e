/*
 * Asks the user to confirm leaving an activity. backdia builds a yes/no AlertDialog: yes dismisses
 * it and finishes the activity passed in, and no only dismisses it.
 */
package com.zalvatro.heziskined;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

public class mbackad {

    public static customdialog mcustomdialog;

    public static int i=0;

    //退出广告方法
    public static void backdia(final Activity mActivity){

        if (cityget.qq&false){
            mcustomdialog=new customdialog(mActivity);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mcustomdialog.show();
                }
            },550);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (customdialog01.nativeExpressADView!=null){
                        mcustomdialog.mframeLayout.addView(customdialog01.nativeExpressADView);
                        customdialog01.nativeExpressADView.render();
                    }
                }
            },950);



        }else {
            // The passed activity is the builder's context, so the dialog is shown in that
            // activity's window.
            AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
            builder.setMessage("您要退出吗？");
            builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is dismissed before the activity it belongs to is finished.
                    mActivity.finish();
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show() creates and displays the dialog at once and returns without waiting for a
            // choice. The outcome is handled only in the two button listeners.
            builder.show();
        }


    }



}
