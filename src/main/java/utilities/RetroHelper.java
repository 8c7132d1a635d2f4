/*
 * Builds Retrofit clients that share one static OkHttpClient, so cookies set by any response, such
 * as a session cookie, go out with later calls on every Retrofit that InitRetro makes. Its
 * interceptor turns any non-2xx reply into an ApiException before the Gson converter sees a body.
 * Callers create a service from InitRetro's Retrofit and pass the Observable it returns to
 * Execute, which runs the request on an IO thread and calls the Observer on the main thread.
 */
package utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.CookieManager;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit初始化及调用工具，所有调用共用一个OkHttpClient以保持会话Cookie
 */
public class RetroHelper {
    /**
     * A default CookieManager keeps cookies in memory only, so a session lasts only as long as the
     * process.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .cookieJar(new JavaNetCookieJar(new CookieManager()))
            .addInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                if (!response.isSuccessful()) {
                    // The body is closed here because this response is never returned, and an
                    // unclosed body keeps its connection busy.
                    response.close();
                    // A 404 reply becomes errorCode -404; because this is an IOException, it
                    // reaches the Observer's onError like a network failure.
                    throw new ApiException(-response.code(), response.message());
                }
                return response;
            })
            .build();

    /**
     * 服务端返回非2xx状态时抛出，错误码为状态码的相反数
     */
    public static class ApiException extends IOException {
        private final int errorCode;

        public ApiException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public Integer getErrorCode() {
            return errorCode;
        }
    }

    public static Gson GetGsonInstance() {
        // Dates in JSON are read and written as text such as 2026-11-15 08:30:00.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    public static Retrofit InitRetro(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GetGsonInstance()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 在IO线程调用，在主线程回调
     */
    public static <T> void Execute(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
