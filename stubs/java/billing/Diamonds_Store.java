// Stand-in for an app-store billing service (the project has no billing code or library). It lists
// the diamond packs on sale and answers each purchase on the main looper. It takes no payment, so
// every purchase is answered as not paid; only a test may answer paid, by putting its own
// Payment_Service (code that lies among the tests) into payment_service.
package billing;

import android.os.Handler;
import android.os.Looper;

public final class Diamonds_Store {

    public static final class Pack {
        public final String sku;
        public final int diamonds;
        public final String price;

        Pack(String sku, int diamonds, String price) {
            this.sku = sku;
            this.diamonds = diamonds;
            this.price = price;
        }
    }

    public interface Payment_Service {
        boolean pay(Pack pack);
    }

    public interface Purchase_Listener {
        void on_purchase_result(Pack pack, boolean paid);
    }

    private static final Pack[] PACKS = {
            new Pack("diamonds_100", 100, "0.99 USD"),
            new Pack("diamonds_550", 550, "4.99 USD"),
            new Pack("diamonds_1200", 1200, "9.99 USD"),
    };

    public static Payment_Service payment_service = pack -> false;

    public static Pack[] get_packs() {
        return PACKS.clone();
    }

    public static void purchase(final Pack pack, final Purchase_Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.on_purchase_result(pack, payment_service.pay(pack)));
    }
}
