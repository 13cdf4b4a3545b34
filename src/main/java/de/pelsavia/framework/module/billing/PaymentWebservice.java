/*
 * Sends one purchase's fields to the server and turns the JSON reply into a
 * PurchaseRegistrationResult. It is used both after a fresh purchase and for purchases left
 * unconsumed.
 */
package de.pelsavia.framework.module.billing;

import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Registers Play purchases with the fCMS (payment/0/registerPurchase).
 */
public class PaymentWebservice extends FcmsWebservice {

    /**
     * Waits for the answer; the request runs on its own thread, as the billing callbacks come on the
     * main thread.
     *
     * @param unconsumed true for a purchase Play still held from an earlier run
     */
    public PurchaseRegistrationResult registerPurchase(Purchase purchase, boolean unconsumed) {
        final Map<String, Object> params = new HashMap<>();
        params.put("sku", purchase.getSku());
        params.put("token", purchase.getToken());
        params.put("signature", purchase.getSignature());
        params.put("data", purchase.getData());
        // Sent as text, "true" or "false", like the other form values.
        params.put("unconsumed", String.valueOf(unconsumed));
        final String url = buildUrl("payment", "registerPurchase", "0");

        // The HTTP call runs inside the FutureTask on another thread, while get() below blocks
        // this thread until that call ends.
        FutureTask<JSONObject> request = new FutureTask<>(() -> new HttpRequest().getJson(url, params));
        new ThreadFactory().trigger(request);
        JSONObject answer = null;
        try {
            answer = request.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interruption or a failed request leaves answer null, which
            // PurchaseRegistrationResult reports as a failure.
            getLogger().error(e);
        }
        return new PurchaseRegistrationResult(answer);
    }
}
