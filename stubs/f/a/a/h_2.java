// Stand-in for the install-tracking SDK's event: event token, optional order id and revenue.
package f.a.a;

public class h_2 {
    public final String token;
    public String orderId;
    public Double revenue;
    public String currency;

    public h_2(String token) {
        this.token = token;
    }

    /** Sets the order id (used to drop duplicate purchases). */
    public void g(String orderId) {
        this.orderId = orderId;
    }

    /** Sets revenue and its currency. */
    public void h(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
