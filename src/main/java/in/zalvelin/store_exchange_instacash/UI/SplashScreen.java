/*
 * Passes straight through to CodeVerification: init, skip and done each start that screen and
 * finish this one, and init adds no tour pages. A separate view handler can show a welcome dialog
 * whose blank neutral button stores a debug flag.
 */
package in.zalvelin.store_exchange_instacash.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.vlonjatg.android.apptourlibrary.AppTour;

public class SplashScreen extends AppTour {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Set together with the DebugModeOn preference when the neutral button is pressed.
     */
    private boolean debugModeOn = false;

    @Override
    public void init(Bundle savedInstanceState) {

        // Finishing right after the start means Back from CodeVerification does not return here.
        startActivity(new Intent(SplashScreen.this, CodeVerification.class));
        finish();
    }

    @Override
    public void onSkipPressed() {
        startActivity(new Intent(SplashScreen.this, CodeVerification.class));
        finish();
    }

    @Override
    public void onDonePressed() {
        startActivity(new Intent(SplashScreen.this, CodeVerification.class));
        finish();
    }

    /**
     * The welcome dialog is shown only when editor is set; otherwise a tap does nothing.
     */
    public void startDebugMode(View v){
        if(editor!=null){

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreen.this);

            // set positive button
            alertDialogBuilder.setMessage("Welcome to Example Store - SmartExchange!").setPositiveButton("Continue",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            // hidden neutral button turns debug mode on

            alertDialogBuilder.setNeutralButton(" ",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                           Toast.makeText(SplashScreen.this, "Debug Mode On!", Toast.LENGTH_SHORT).show();
                            // commit writes DebugModeOn synchronously and returns only once the
                            // value is stored.
                            editor.putBoolean("DebugModeOn",true);
                            editor.commit();
                            debugModeOn = true;
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show alert
            alertDialog.show();
        }
    }
}
