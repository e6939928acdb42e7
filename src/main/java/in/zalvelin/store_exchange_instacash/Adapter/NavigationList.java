/*
 * A plain data holder pairing a public int icon with a public title string.
 */
package in.zalvelin.store_exchange_instacash.Adapter;

public class NavigationList {
    public int icon;
    public String title ;

    public NavigationList() {
    }

    public NavigationList(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
