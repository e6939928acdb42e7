/*
 * Runs a timed touch test of the screen: the activity shows a custom view of 140 rectangular tiles
 * on an 18 by 30 grid, a ring of 92 around the edge plus 48 inner tiles in one of four randomly
 * chosen shapes. Touch-down and drag turn the tiles under the finger green and flag them, while a
 * 40 second CountDownTimer redraws the clock each second. The test passes once every tile is
 * flagged; when the timer ends first, a dialog offers a retry that rebuilds the view and the
 * timer. complete() reports the outcome through setResult, the event tracker and both logs, then
 * finishes.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.R;
import in.zalvelin.store_exchange_instacash.SmartExchange;
import in.zalvelin.store_exchange_instacash.UI.CloseSessionCall;

import java.util.Random;

public class ScreenDiagnosis extends Activity {


    /**
     * Set by the first back press and cleared by a Handler two seconds later; a second press while
     * it is true aborts the test.
     */
    boolean doubleBackToExitPressedOnce;
    String deviceName;
    /**
     * The running timer; createPattern replaces it on each retry, and complete() and the
     * back-press exit cancel it so onFinish cannot fire after the activity has ended.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this comes ahead of
        // createPattern().
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        // Full screen keeps the status bar off the top row of tiles, which starts at y = 0.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        deviceName = DeviceName.getDeviceName();

        SmartExchange.getInstance().trackEvent("Screen Calibration", "Started", deviceName);

        createPattern();

    }


    /**
     * Builds a fresh tile view sized to the display and starts a new timer; it runs from onCreate
     * and again for each retry, so every retry gets a new random inner shape with all tiles gray.
     */
    public void createPattern()
    {


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int d_width = size.x;
        int d_height = size.y;

        // Integer division of the display into 18 columns and 30 rows, e.g. 1080 by 1920 pixels
        // gives 60 by 64 pixel tiles; any remainder pixels at the right and bottom edges belong to
        // no tile.
        int mWidth= d_width /18;
        int mHeight = d_height /30;

        final CustomView customView = new CustomView(this, mWidth, mHeight);
        setContentView(customView);


        countDownTimer = new CountDownTimer(40000, 1000) {

            public void onTick(long millisUntilFinished){

                long second = millisUntilFinished / 1000;

                // Pads single digits: 39,800 ms left gives 39 and "00:39", 5,400 ms gives 5 and
                // "00:05".
                if(second<10)
                    customView.setText("00:0" + second);
                else{
                    customView.setText("00:" + second);}

            }

            // Reached only when neither complete() nor the back-press exit has cancelled the
            // timer.
            public void onFinish() {

                // the test passes only if every tile has been touched
                for(int i=0;i<140;i++)
                {
                    customView.finalFlag = customView.flag[i] && customView.finalFlag;
                    // The i == 0 branch restarts the running AND at the first tile, so whatever
                    // finalFlag held before is dropped and after the loop it is true only if all
                    // 140 flags are true.
                    if(i==0)
                    {
                        customView.finalFlag =customView.flag[i] ;
                    }
                    else
                    {
                        customView.finalFlag = (customView.flag[i] && customView.finalFlag) ;
                    }                }
                if(customView.finalFlag ==true)
                {
                    complete(1);
                }
                else
                {
                    // Untouched tiles lead to the retry dialog rather than straight to a failed
                    // result.
                    alertBuild();
                }





            }
        }.start();



    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot dismiss it; No ends with
     * result 0, Yes starts over through createPattern().
     */
    public void alertBuild()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_NEGATIVE:
                        complete(0);
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        createPattern();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(ScreenDiagnosis.this);
        builder.setTitle("Test Failed")
                .setMessage("Do You want to try again?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No",dialogClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Tiles 0 to 91 form the ring and 92 to 139 the inner shape; all per-tile arrays share one
     * index, so rectangle[i], paint[i], the four bound arrays and flag[i] all describe tile i.
     */
    public class CustomView extends View {

        private Rect rectangle[] = new Rect[140];
        private Paint paint[] = new Paint[140] ,paint1, paint2;
        /**
         * Copies of each tile's pixel bounds, used by onTouchEvent for hit-testing.
         */
        int left[] =new int[140] , right[] = new int[140], top[] = new int[140], bottom[]= new int[140];
        float x=0, y=0;
        /**
         * Never reset within one view, so a retry depends on createPattern building a new view.
         */
        boolean flag[] = new boolean[140];
        boolean finalFlag= false;
        Random randomNo = new Random();
        Context mContext;
        /**
         * l, t, r and b are a moving cursor holding the current tile's pixel bounds; the ring
         * loops leave it at column 0, row 1, and the chosen screen method continues from there, so
         * it must run after them.
         */
        int mWidth,mHeight,t,l,r,b;
        String timer;
        /**
         * Anchor for the timer text, set by whichever screen method runs; onDraw offsets it before
         * drawing.
         */
        int textY;
        int textX;

        public CustomView(Context context,int width, int height) {
            super(context);

            mContext = context;
            t = l = 0;
            r = width;
            b = height;
            mHeight = height;
            mWidth = width;

            // top row, left to right
            for(int i = 0; i<18 ;i++)
            {
                // The cursor ends one tile past the right edge, hence the step back to column 17
                // after the loop.
                rectangle[i] = new Rect(l,t,r,b);
                left[i] =l;
                right[i] =r;
                top[i] =t;
                bottom[i] = b;
                l = l+width;
                r = r+width;
            }

            l = l- width;
            r = r-width;

            // right column, top to bottom
            for(int i = 18;i<47;i++)
            {
                t = t+height;
                b = b+height;

                rectangle[i] = new Rect(l,t,r,b);
                left[i] =l;
                right[i] =r;
                top[i] =t;
                bottom[i] = b;
            }
            // bottom row, right to left
            for (int i = 47; i<64; i++)
            {
                l = l-width;
                r = r - width;

                rectangle[i] = new Rect(l,t,r,b);
                left[i] =l;
                right[i] =r;
                top[i] =t;
                bottom[i] = b;

            }

            // left column, bottom to top
            for (int i = 64; i<92; i++)
            {
                t = t -height;
                b = b -height;

                rectangle[i] = new Rect(l,t,r,b);
                left[i] =l;
                right[i] =r;
                top[i] =t;
                bottom[i] = b;
            }

            // The four ring loops give 18 + 29 + 17 + 28 = 92 tiles. Each of the four shapes is
            // equally likely and fills indices 92 to 139 exactly once.
            int s=randomNo.nextInt(4);
            switch (s)
            {
                case 0:
                    screen1();
                    break;
                case 1:
                    screen2();
                    break;
                case 2:
                    screen3();
                    break;
                case 3:
                    screen4();
                    break;
            }

            // Runs after the geometry so every tile, inner ones included, starts gray and
            // unflagged.
            for(int i = 0; i<140 ;i++)
            {
                paint[i] = new Paint();
                paint[i].setStyle(Paint.Style.FILL);
                paint[i].setColor(getResources().getColor(R.color.z_waste_gray));
                flag[i]=false;
            }

            // Black outline drawn over every tile so borders show between tiles of the same
            // colour.
            paint1 = new Paint();
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setColor(Color.BLACK);

            paint2 = new Paint();
            paint2.setColor(Color.BLACK);
            paint2.setTextSize(60);
            paint2.setAntiAlias(true);
            paint2.setTextAlign(Paint.Align.LEFT);

        }

        /**
         * Case 0: bars in rows 4 and 11, columns 5 to 12, joined by a diagonal from column 11 row
         * 5 down to column 6 row 10; then columns 5 and 12 in rows 15 to 24, with diagonals rising
         * inward from their bottoms to row 22 at columns 8 and 9.
         */
        protected void screen1()
        {
            int k=5;
            int l2,r2,t2,b2;
            t+=mHeight*3;
            b+= mHeight*3;
            t2=t+mHeight*7;
            b2=b+mHeight*7;
            r+=mWidth*5;
            l+=mWidth*5;

            // Each pass fills two indices, the extra i++ in the body plus the loop's own, so 8
            // passes fill 92 to 107 with the upper and lower bar tile of one column.
            for(int i =92;i<108;i++) {
                rectangle[i] = new Rect(l, t, r, b);

                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;
                rectangle[i] = new Rect(l, t2, r, b2);

                left[i] = l;
                right[i] = r;
                top[i] = t2;
                bottom[i] = b2;

                l+=mWidth;
                r+=mWidth;
            }

            // The bar loop leaves the cursor at column 13; stepping back to 12 puts the first
            // diagonal tile at column 11.
            l-=mWidth;
            r-=mWidth;
            // diagonal going down to the left
            for(int i =108;i<114;) {
                l -= mWidth;
                r -= mWidth;
                t += mHeight;
                b += mHeight;

                rectangle[i] = new Rect(l, t, r, b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;
            }
            l-=mWidth;
            r-=mWidth;
            // From row 10 the jump of k = 5 rows lands on row 15, with l back at column 5 and l2
            // seven columns over at 12.
            t+=mHeight*k;
            b+=mHeight*k;
            l2=l+mWidth*7;
            r2=r+mWidth*7;

            for(int i =114;i<134;i++) {
                rectangle[i] = new Rect(l, t, r, b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;

                rectangle[i] = new Rect(l2, t, r2, b);
                left[i] = l2;
                right[i] = r2;
                top[i] = t;
                bottom[i] = b;
                t+=mHeight;
                b+=mHeight;
            }

            // The column loop leaves t at row 25, so the anchor is column 5, row 26; onDraw moves
            // it to column 8, row 27.
            textX=l;
            textY=t + mHeight;
            timer = "00:40";

            // Three passes of two tiles: t climbs from row 24 to 22 while l moves from column 6 to
            // 8 and l2 from 11 to 9.
            for(int i =134;i<140;i++)
            {
                t -= mHeight;
                b -= mHeight;

                l = l + mWidth;
                r = r + mWidth;
                l2 = l2 - mWidth;
                r2 = r2 - mWidth;

                rectangle[i] = new Rect(l, t, r, b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;

                rectangle[i] = new Rect(l2, t, r2, b);
                left[i] = l2;
                right[i] = r2;
                top[i] = t;
                bottom[i] = b;

            }

        }

        /**
         * Case 1: the same bars in rows 4 and 11, joined by a vertical in column 5, rows 5 to 10;
         * then columns 5 and 12 in rows 15 to 24, with diagonals descending inward from their tops
         * over rows 15 to 17.
         */
        protected void screen2()
        {
            int k=5;
            int l2,r2,t2,b2,t3,b3;
            t+=mHeight*3;
            b+= mHeight*3;
            t2=t+mHeight*7;
            b2=b+mHeight*7;
            r+=mWidth*5;
            l+=mWidth*5;
            // l2 and r2 keep column 5 for the connecting vertical and the left column while l runs
            // along the bars.
            l2=l;
            r2=r;

            for(int i =92;i<108;i++) {
                rectangle[i] = new Rect(l, t, r, b);

                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;

                i++;

                rectangle[i] = new Rect(l, t2, r, b2);

                left[i] = l;
                right[i] = r;
                top[i] = t2;
                bottom[i] = b2;

                l+=mWidth;
                r+=mWidth;
            }

            l-=mWidth;
            r-=mWidth;
            // vertical column below the first tile
            for(int i =108;i<114;) {

                t += mHeight;
                b += mHeight;

                rectangle[i] = new Rect(l2, t, r2, b);
                left[i] = l2;
                right[i] = r2;
                top[i] = t;
                bottom[i] = b;
                i++;
            }
            t+=mHeight*k;
            b+=mHeight*k;
            t3=t;
            b3=b;
            // In this loop the first tile of each pair sits in column 12 (l) and the second in
            // column 5 (l2).
            for(int i =114;i<134;i++) {
                rectangle[i] = new Rect(l, t, r, b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;

                rectangle[i] = new Rect(l2, t, r2, b);
                left[i] = l2;
                right[i] = r2;
                top[i] = t;
                bottom[i] = b;

                t+=mHeight;
                b+=mHeight;
            }

            textX=l2;
            textY=t + mHeight;
            timer = "00:40";
            // t3 holds row 15, the top of the columns; stepping back one row makes the first
            // diagonal pass land on row 15 again.
            t3 -= mHeight;
            b3 -= mHeight;

            for(int i =134;i<140;i++)
            {
                t3 += mHeight;
                b3 += mHeight;

                l2 = l2 + mWidth;
                r2 = r2 + mWidth;
                l = l - mWidth;
                r = r - mWidth;

                rectangle[i] = new Rect(l, t3, r, b3);
                left[i] = l;
                right[i] = r;
                top[i] = t3;
                bottom[i] = b3;
                i++;

                rectangle[i] = new Rect(l2, t3, r2, b3);
                left[i] = l2;
                right[i] = r2;
                top[i] = t3;
                bottom[i] = b3;

            }

        }

        /**
         * Case 2: columns 5 and 12 in rows 4 to 13 joined by a diagonal from column 6 row 6 to
         * column 11 row 11; then bars in rows 18 and 25, columns 5 to 12, joined by a vertical in
         * column 5, rows 19 to 24. The index ranges are filled in a different order, but each
         * index still gets one tile.
         */
        protected void screen3()
        {
            int l2,r2,t2,b2,l3,r3,t3,b3;
            t+=mHeight*3;
            b+= mHeight*3;
            t2=t;
            b2=b;
            r+=mWidth*5;
            l+=mWidth*5;
            l2=l+mWidth*7;
            r2=r+mWidth*7;

            // two vertical columns
            for(int i =114;i<134;i++) {

                rectangle[i] = new Rect(l,t,r,b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;

                i++;

                rectangle[i] = new Rect(l2, t, r2, b);

                left[i] = l2;
                right[i] = r2;
                top[i] = t;
                bottom[i] = b;

                t+=mHeight;
                b+=mHeight;
            }
            l3=l;
            r3=r;
            // The diagonal loop below has no extra i++, so it places six single tiles, with t2
            // going from row 6 to 11 and l from column 6 to 11.
            t2=t2+mHeight;
            b2=b2+mHeight;

            // diagonal between the columns
            for(int i =134;i<140;i++) {
                t2 += mHeight;
                b2 += mHeight;
                l += mWidth;
                r += mWidth;

                rectangle[i] = new Rect(l, t2, r, b2);
                left[i] = l;
                right[i] = r;
                top[i] = t2;
                bottom[i] = b2;
            }
            // The column loop left t at row 14; four more rows put the upper bar at row 18 and the
            // lower one seven rows further at 25.
            t+=mHeight*4;
            b+=mHeight*4;
            t3=t+mHeight*7;
            b3=b+mHeight*7;
            l=l3;
            r=r3;
            for(int i =92;i<108;i++) {
                rectangle[i] = new Rect(l, t, r, b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;
                rectangle[i] = new Rect(l, t3, r, b3);

                left[i] = l;
                right[i] = r;
                top[i] = t3;
                bottom[i] = b3;
                l+=mWidth;
                r+=mWidth;
            }

            textX=l3;
            textY=t3+mHeight;
            timer = "00:40";

            for(int i =108;i<114;i++) {
                t += mHeight;
                b += mHeight;

                rectangle[i] = new Rect(l3, t, r3, b);

                left[i] = l3;
                right[i] = r3;
                top[i] = t;
                bottom[i] = b;
            }

        }

        /**
         * Case 3: columns 5 and 12 in rows 4 to 13 with diagonals rising inward from their bottoms
         * over rows 13 to 11; then bars in rows 18 and 25, columns 5 to 12, joined by a diagonal
         * from column 11 row 19 down to column 6 row 24.
         */
        protected void screen4()
        {
            int l2,r2,t2,b2,l3,r3,t3,b3;
            t+=mHeight*3;
            b+= mHeight*3;
            r+=mWidth*5;
            l+=mWidth*5;
            l2=l+mWidth*7;
            r2=r+mWidth*7;

            for(int i =114;i<134;i++) {

                rectangle[i] = new Rect(l,t,r,b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;

                i++;

                rectangle[i] = new Rect(l2,t,r2,b);

                left[i] = l2;
                right[i] = r2;
                top[i] = t;
                bottom[i] = b;

                t+=mHeight;
                b+=mHeight;
            }




            // Saves the cursor at row 14, column 5 before the diagonals move it; the bars are
            // placed from this saved point.
            t2=t;
            b2=b;
            l3=l;
            r3=r;


            for(int i =134;i<140;i++) {
                t -= mHeight;
                b -= mHeight;
                l += mWidth;
                r += mWidth;
                l2 -= mWidth;
                r2 -= mWidth;

                rectangle[i] = new Rect(l, t , r, b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;

                rectangle[i] = new Rect(l2, t, r2, b);
                left[i] = l2;
                right[i] = r2;
                top[i] = t;
                bottom[i] = b;
            }

            t=t2+mHeight*4;
            b=b2+mHeight*4;
            t3=t+mHeight*7;
            b3=b+mHeight*7;
            l=l3;
            r=r3;
            for(int i =92;i<108;i++) {
                rectangle[i] = new Rect(l, t, r, b);

                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
                i++;
                rectangle[i] = new Rect(l, t3, r, b3);

                left[i] = l;
                right[i] = r;
                top[i] = t3;
                bottom[i] = b3;
                l+=mWidth;
                r+=mWidth;
            }


            textX=l3;
            textY=t3+mHeight;
            timer = "00:40";
            // The bar loop left l at column 13; with this step and the one in each pass the
            // diagonal runs from column 11 to 6.
            l -= mWidth;
            r -= mWidth;
            for(int i =108;i<114;i++) {
                l-=mWidth;
                r-=mWidth;
                t += mHeight;
                b += mHeight;

                rectangle[i] = new Rect(l, t, r, b);
                left[i] = l;
                right[i] = r;
                top[i] = t;
                bottom[i] = b;
            }
        }

        /**
         * Repaints everything on each call: white background, each tile filled with its current
         * paint and outlined in black, then the timer text.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            canvas.drawColor(Color.WHITE);

            // all 140 tiles
            for(int i = 0 ; i <140 ; i++) {
                canvas.drawRect(rectangle[i], paint[i]);
                canvas.drawRect(rectangle[i], paint1);
            }

            // The baseline sits one row below textY and three columns right of textX. In screen1
            // that is the top of row 27 at column 8.
            float fontY = textY + mHeight;
            float fontX = textX + (3 * mWidth);
            canvas.drawText(timer, fontX, fontY, paint2);
        }

        /**
         * Called by the timer every second; invalidate() schedules onDraw so the new text appears.
         */
        public void setText(String timer){
            this.timer = timer;
            invalidate();
        }

        /**
         * Bounds are compared inclusively, so a point on a shared edge flags both neighbouring
         * tiles. Returning true for every event keeps this view receiving the move events that
         * follow a touch-down.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e)
        {
            int i;
            switch (e.getAction())
            {
                case MotionEvent.ACTION_DOWN: {

                    x = e.getX();
                    y = e.getY();

                    for(i=0; i<140; i++)
                    {
                        if((x <= right[i]) && (x >= left[i]) && (y >=top[i]) && (y <= bottom[i]))
                        {
                            paint[i].setColor(getResources().getColor(R.color.z_waste_green));
                            flag[i] = true;

                        }
                        // Same running AND as onFinish: it restarts at tile 0, so after the loop
                        // finalFlag is true only when all 140 tiles are flagged.
                        if(i==0)
                        {
                            finalFlag =flag[i] ;
                        }
                        else
                        {
                            finalFlag =( flag[i] && finalFlag) ;
                        }

                    }

                    invalidate();
                    // The last tile ends the test at once as a pass; further events may call
                    // complete() again, which it ignores once the activity is finishing.
                    if(finalFlag ==true)
                    {
                        complete(1);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    // Move events repeat the touch-down hit test at the finger's current position.
                    x = e.getX();
                    y = e.getY();


                    for(i=0; i<140; i++)
                    {
                        if((x <= right[i]) && (x >= left[i]) && (y >=top[i]) && (y <= bottom[i]))

                        {
                            paint[i].setColor(getResources().getColor(R.color.z_waste_green));
                            flag[i] = true;

                        }
                        if(i==0)
                        {
                            finalFlag =flag[i] ;
                        }
                        else
                        {
                            finalFlag =( flag[i] && finalFlag) ;
                        }

                    }

                    invalidate();
                    if(finalFlag ==true)
                    {
                        complete(1);
                    }

                }
            }

            return true;
        }
    }


    /**
     * Reports result code 15 with the extra testResult, 1 for pass and 0 for fail, tracks the
     * matching event, writes the same message to both logs and finishes the activity.
     */
    public void complete(int testResult)
    {
        // Touches after the last tile, or the timer's end, must not report a finished test again.
        if (isFinishing()) return;
        // Stops the clock so onFinish cannot open the retry dialog after the result is set.
        countDownTimer.cancel();
        Intent intent = new Intent();
        String log_message = null;

        intent.putExtra("testResult",testResult);
        setResult(15, intent);

        if(testResult == 0)
        {
            log_message = "Screen test not completed";
            SmartExchange.getInstance().trackEvent("Screen Calibration", "Completed(failed)", deviceName);
        }

        if(testResult == 1)
        {
            SmartExchange.getInstance().trackEvent("Screen Calibration", "Completed(passed)", deviceName);
            log_message = "screen test completed Successfully";
        }
        AppendLog.appendLog(log_message);
        NewLog.newLog(log_message);
        finish();

    }

    @Override
    public void onBackPressed() {

        // A second press inside the window returns result code 2 with isStopping true instead of a
        // test result, stops the timer, finishes and creates a CloseSessionCall with the
        // application context.
        if (doubleBackToExitPressedOnce) {
            Intent stop_intent = new Intent();
            stop_intent.putExtra("isStopping", Boolean.valueOf(true));
            setResult(2, stop_intent);
            countDownTimer.cancel();
            finish();

            new CloseSessionCall(getApplicationContext());
            return;
        }
        // The first press only arms a two-second window and shows a toast.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click Back again to exit", Toast.LENGTH_SHORT).show();
        // Clearing the flag after 2000 ms makes two presses further apart each count as a first
        // press.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from the tracker are printed and ignored so a failed screen-view report
        // cannot stop the test.
        try {
            SmartExchange.getInstance().trackScreenView("Screen Calibration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
