package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.CodePay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.services.api.BaseApiService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import retrofit2.Response;

/** Users made through the stub server's HTTP API, and small view readers for the list screens. */
abstract class SignedInTestBase extends AppTestBase {

    static final String SP = "mobile-api/scan-pay/";

    static LoginResponse signUp(String name) throws IOException {
        return signUp(name, freshPhone(), "1234");
    }

    /** A fresh user whose session the app stores, with this much money topped up by phone. */
    static LoginResponse signIn(String name, int money) throws Exception {
        LoginResponse me = signUp(name);
        storeSession(me);
        if (money > 0) {
            http("POST", SP + "top-up-by-phone", me.getAccess_token(), "phone=055000000&amount=" + money);
        }
        return me;
    }

    /**
     * A pending CodePAY of the seller that only the buyer may pay, made through the app's API
     * client as a merchant's site would; answers its pay code.
     */
    static String codePay(LoginResponse seller, LoginResponse buyer, double amount) throws IOException {
        Response<CodePay> made = App.getInstance().getDefaultApiServiceBuilderInstance().create(BaseApiService.class)
                .createNewCodePay(String.valueOf(seller.getUser_info().getId()), seller.getAccess_token(), amount,
                        buyer.getUser_info().getPhone(), "7777", "7777").execute();
        assertEquals(200, made.code());
        return made.body().getPay_code();
    }

    static void storeSession(LoginResponse me) {
        App.getInstance().getSharedPrefServiceInstance().createSession(me);
    }

    /** Calls the server as another client would; the answer must be 200. */
    static String http(String method, String path, String token, String form, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : server.baseUri() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<?, ?> json(String body) {
        return new Gson().fromJson(body, Map.class);
    }

    /** The row at this position, once the list has been laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }
}
