/*
 * A plain data holder for one public title string.
 */
package in.zalvelin.store_exchange_instacash.Adapter;

public class CityList {
    public String title ;

    public CityList() {
    }

    public CityList(String title) {
        this.title = title;
    }
}
