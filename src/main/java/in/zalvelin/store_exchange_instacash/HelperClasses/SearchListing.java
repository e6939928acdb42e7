/*
 * Holds the seven strings of one suggestion; the constructor sets them once, and afterwards they
 * are only read. CustomAdapter searches name, store, qrCode and city, shows photo, and gives out
 * qrCode, city, geo and token by row. Any field may be null; the search treats a null field as no
 * match.
 */
package in.zalvelin.store_exchange_instacash.HelperClasses;

/**
 * One store as the search suggestions of FindStore show it.
 */
public class SearchListing {

    private String photo;
    private String name;
    private String qrCode;
    private String store;
    private String geo;
    private String city;
    private String token;

    public SearchListing(String photo, String name, String qrCode, String store,
                         String geo, String city, String token) {
        this.photo = photo;
        this.name = name;
        this.qrCode = qrCode;
        this.store = store;
        this.geo = geo;
        this.city = city;
        this.token = token;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getStore() {
        return store;
    }

    public String getGeo() {
        return geo;
    }

    public String getCity() {
        return city;
    }

    public String getToken() {
        return token;
    }
}
