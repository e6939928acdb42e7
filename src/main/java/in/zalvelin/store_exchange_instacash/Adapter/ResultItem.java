/*
 * Holds one test result for display: a name, a status text and an icon drawable id. The int
 * setters turn a result code into the text or the icon, and a code they do not handle leaves the
 * old value in place.
 */
package in.zalvelin.store_exchange_instacash.Adapter;

import in.zalvelin.store_exchange_instacash.R;

public class ResultItem {


    protected int mIcon;
    protected String mName;
    protected String mValue;


    public String getValue() {
        return mValue;
    }

    /**
     * Sets the mValue of the item.
     *
     * @param result - 1 : Passed, 0 : Failed, -1 : Skipped, -2 : Not supported.
     */
    public void setValue(int result) {

        switch (result) {

            case -2:
                mValue = "Not supported";
                break;
            case -1:
                mValue = "Skipped";
                break;
            case 0:
                mValue = "Failed";
                break;
            case 1:
                mValue = "Passed";
                break;


        }
    }

    public void setValue(String value) {
        mValue = value;
    }

    public int getIcon() {
        return mIcon;
    }


    /**
     * Handles only -1, 0 and 1, so a -2 result keeps whatever icon was set before, or 0 if none
     * was set.
     */
    public void setIcon(int result) {

        switch (result) {
            case -1:
                mIcon = R.drawable.skipped_button;
                break;
            case 0:
                mIcon = R.drawable.failed_icon;
                break;
            case 1:
                mIcon = R.drawable.passed_icon;
                break;

        }
    }


    public String getName() {
        return mName;
    }

    public void setName(String title) {
        mName = title;
    }


}
