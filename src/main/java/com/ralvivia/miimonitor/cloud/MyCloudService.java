/*
 * Android service that carries the app's cloud requests. It subscribes to request events on the
 * Otto bus EventBusCloud and sends each one through a Retrofit interface built in onCreate against
 * a regional base URL. It then posts a matching result event back on the same bus. One shared
 * token, an end-user id plus an access token, is filled from saved login data at creation,
 * replaced by the login handlers and read by the requests below. File sync and log upload skip the
 * bus: checkDownloadFiles, startDownload and uploadLogFiles run HttpURLConnection work on their
 * own threads and report through listener objects on the main thread via a Handler.
 */
package com.ralvivia.miimonitor.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.cloud.oauth.CloudyInetGetAccessToken;
import com.ralvivia.miimonitor.cloud.oauth.CloudyInetGetDealerInfo;
import com.ralvivia.miimonitor.cloud.oauth.GsonInetAccessToken;
import com.ralvivia.miimonitor.cloud.oauth.GsonInetDealerInfo;
import com.ralvivia.miimonitor.cloud.oauth.MyApiInet;
import com.ralvivia.miimonitor.cloud.retrofit.MyApi;
import com.ralvivia.miimonitor.cloud.retrofit.MyApi2;
import com.ralvivia.miimonitor.cloud.retrofit.MyApi4Panex;
import com.ralvivia.miimonitor.cloud.retrofit.MyApi6Usa;
import com.ralvivia.miimonitor.cloud.utility.EasyLogger;
import com.ralvivia.miimonitor.cloud.utility.HttpUtility;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer;
import com.ralvivia.miimonitor.cloud.utility.UtilFiles;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.entity.UserLoginInformation;
import com.ralvivia.miimonitor.fragment.login.regi.EntityUserInfo;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;
import com.ralvivia.miimonitor.utility.UtilAuthLogin;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MyCloudService extends Service {

    /**
     * Built once at class load through cloudUrl, so the system property has to be set before this
     * class is first used. It is the base for the raw HttpURLConnection calls (file sums,
     * downloads and log uploads), not for the Retrofit interfaces.
     */
    private static final String URL_SERVER = cloudUrl("https://cloud.example");

    /**
     * Retrofit interface with a Gson converter on the regional base URL, so its calls return
     * parsed objects; used for login, notices, file lists and the other JSON queries.
     */
    private MyApi mMyApi;
    /**
     * Same base URL as mMyApi but built without a converter, so its calls hand back raw
     * ResponseBody content for token text and file downloads.
     */
    private MyApi2 mMyApi2;
    private MyApi4Panex myApi4Panex; // For Europe Dealer Login
    /**
     * American endpoint with a Gson converter, used for dealer login, registration and user info
     * when the America flavor is active.
     */
    private MyApi6Usa myApi6Usa;
    /**
     * Endpoint for the two-step dealer access-token and dealer-info requests, fed with request
     * bodies the caller builds.
     */
    private MyApiInet myApiInet;

    /**
     * Shared credential read by the requests below. It starts as two empty strings, is filled from
     * saved login data in onCreate, is replaced whole by a successful login and is blanked through
     * onClearToken. A dealer login stores an empty EndUserID next to its token.
     */
    @NonNull
    private MyGson.UserToken mUserToken = new MyGson.UserToken("","");
    /**
     * Counts consecutive 5xx answers in the registration step; onRegisterLogin sets it to zero
     * before each new attempt and onRegisterLogin2 compares it with 10.
     */
    private int mErrorCntRegisterUser = 0;

    /**
     * A null context is ignored, and then nothing is logged either; otherwise the start request
     * goes to the system even if the service already runs.
     */
    public static void startService(Context context) {
        if (context != null) {
            context.startService(new Intent(context, MyCloudService.class));
            logSys(">> startService");
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logSys(">> onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * With the system property miimonitor.cloud set (a server on this machine), every cloud call
     * goes there instead of the given URL.
     */
    private static String cloudUrl(String url) {
        // Read anew on each call, so each base URL reflects the property at the moment it is
        // built.
        return System.getProperty("miimonitor.cloud", url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logSys(">> onCreate");

        // European and default host; the America flavor swaps it for the US host, and both mMyApi
        // and mMyApi2 use whichever was chosen.
        String URL_SERVER2 = "https://cloud.example/";
        if (MyFlavor.isAmericaDomain()) {
            URL_SERVER2 = "https://cloud-us.example";
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(cloudUrl(URL_SERVER2))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mMyApi = retrofit.create(MyApi.class);

        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(cloudUrl(URL_SERVER2))
                .build();
        mMyApi2 = retrofit2.create(MyApi2.class);

        // Dealer portal base for the first European dealer-login step; it has no converter, so its
        // answer is scanned as text.
        Retrofit retrofitPanex = new Retrofit.Builder()
                .baseUrl(cloudUrl("https://dealer-portal.example"))
                .build();
        myApi4Panex = retrofitPanex.create(MyApi4Panex.class);

        // Fixed US host with a Gson converter, used whatever the flavor check above chose.
        Retrofit retrofitUsa = new Retrofit.Builder()
                .baseUrl(cloudUrl("https://cloud-us.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        myApi6Usa = retrofitUsa.create(MyApi6Usa.class);

        Retrofit retrofitInet = new Retrofit.Builder()
                .baseUrl(cloudUrl("https://vendor-auth.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        myApiInet = retrofitInet.create(MyApiInet.class);


        // Registration comes after every API field is assigned, so a handler reached through the
        // bus finds its interface ready.
        EventBusCloud.get().register(this);
        // Android runs onCreate on the main thread, so this Handler binds to the main looper and
        // runOnUiThread sends the worker threads' listener calls there.
        mHandler = new android.os.Handler();

        // Restores the last saved login so requests after a process restart carry the old id and
        // token without a new login; with no saved info the token stays empty.
        final UserLoginInformation info = UtilAuthLogin.loadLoginInformation(this);
        if (info.isExistInfo()) {
            setUserToken(info.hash.get(UserLoginInformation.Type.END_USER_ID), info.hash.get(UserLoginInformation.Type.ACCESS_TOKEN));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering further requests to a destroyed service.
        EventBusCloud.get().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    //Login
    @Subscribe
    public void startLogin(final MyCloud.PostLogin logininfo) {
        Call<MyGson.UserToken> call;

        // Plain user login: the id and password go to mMyApi.login, and one ResultLogin is posted
        // in every outcome, whether the answer succeeds, fails or has no token.
        call = mMyApi.login(logininfo.id, logininfo.password);
        call.enqueue(new Callback<MyGson.UserToken>() {
            @Override
            public void onResponse(Response<MyGson.UserToken> response, Retrofit retrofit) {
                final MyCloud.ResultLogin result = new MyCloud.ResultLogin();
                result.httpResponseCode = response.code();
                if (response.isSuccess()) {
                    final MyGson.UserToken body = response.body();
                    // A 2xx answer only counts when it carries a non-empty Token; otherwise
                    // isResult is left unset by this code and only the HTTP code tells why.
                    if (body != null && !TextUtils.isEmpty(body.Token)) {
                        // Replacing mUserToken here is what makes the later requests in this class
                        // use the new account.
                        mUserToken = body;
                        result.id = logininfo.id;
                        result.password = logininfo.password;
                        result.endUserId = body.EndUserID;
                        result.accessToken = body.Token;
                        result.isResult = true;

                        // Tags analytics with the login id and marks the user kind as general,
                        // where dealer login sets the dealer kind.
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
                        mFirebaseAnalytics.setUserId(result.id);
                        mFirebaseAnalytics.setUserProperty("userKind", "general");
                    }
                }
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                // Network or parse failures post a failed ResultLogin that carries the throwable
                // but no HTTP code.
                EventBusCloud.get().post(new MyCloud.ResultLogin().setResult(false).setThrowable(t));
            }
        });
    }
    @Subscribe
    public void startLoginAsDealer(final MyCloud.RequestDealerLogin.Post logininfo) {
        // Routes a dealer login by flavor. Europe passes the dealer portal first and then the
        // cloud, America goes straight to the cloud, and any other flavor gets an immediate failed
        // ResultLogin.
        if (MyFlavor.isEuropaDomain()) {
            startLoginAsDealerPanex(logininfo);
        }else if (MyFlavor.isAmericaDomain()) {
            startLoginAsDealerPhase2(logininfo);
        }else{
            EventBusCloud.get().post(new MyCloud.ResultLogin().setResult(false));
        }
    }
    private void startLoginAsDealerPanex(final MyCloud.RequestDealerLogin.Post logininfo) {
        final String country = logininfo.country;
        final String dealer = logininfo.dealer;
        final String id = logininfo.id;
        final String password = logininfo.password;

        // The portal user name joins country, dealer and id with hyphens; for example country
        // "DE", dealer "123" and id "u1" give "DE-123-u1". The id and password are also sent again
        // as separate fields next to the literal "pwd".
        final String username = country + "-" + dealer + "-" + id;
        // Both order fields are always sent empty.
        final String ordCifDlr = "";
        final String ordRetCntr = "";

        Call<ResponseBody> call = myApi4Panex.loginAsDealer(username, password, "pwd", ordCifDlr, ordRetCntr, id, password, country, dealer);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                boolean result = false;
                if (response.isSuccess()) {
                    String body = null;
                    try {
                        body = response.body().string();
                        // The portal answers in plain text, so success rests only on whether it
                        // contains "Success" or "REDIRECT_STATUS"; an unreadable body leaves
                        // result false.
                        result = body.contains("Success") || body.contains("REDIRECT_STATUS");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (result) {
                    // Only a passed portal check goes on to the cloud dealer login, with the same
                    // request object.
                    startLoginAsDealerPhase2(logininfo);
                }else{
                    EventBusCloud.get().post(new MyCloud.ResultLogin().setResult(false));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                EventBusCloud.get().post(new MyCloud.ResultLogin().setResult(false).setThrowable(t));
            }
        });
    }
    public void startLoginAsDealerPhase2(final MyCloud.RequestDealerLogin.Post logininfo) {
        Call<String> call = null;
        // Europe sends country, dealer, id, password and the literal "false"; America sends only
        // dealer and id. Any other flavor leaves call null and posts a failed ResultLogin at once.
        if (MyFlavor.isEuropaDomain()) {
            call = mMyApi.loginAsDealer(logininfo.country, logininfo.dealer, logininfo.id, logininfo.password, "false");
        }else if (MyFlavor.isAmericaDomain()) {
            call = myApi6Usa.loginAsDealer(logininfo.dealer, logininfo.id);
        }

        if (call == null) {
            EventBusCloud.get().post(new MyCloud.ResultLogin().setResult(false));
            return;
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                final MyCloud.RequestDealerLogin.Result result = new MyCloud.RequestDealerLogin.Result();
                result.httpResponseCode = response.code();
                result.tx = logininfo;
                result.isResult = false;
                if (response.isSuccess()) {
                    final String body = response.body();
                    if (body != null && !TextUtils.isEmpty(body)) {
                        // A dealer token has no end-user id, so mUserToken gets an empty
                        // EndUserID, and requests that send EndUserID then send an empty string.
                        mUserToken = new MyGson.UserToken("", body);
                        result.accessToken = body;
                        result.isResult = true;

                        // The dealer id and dealer code go into the default shared preferences
                        // under fixed keys; apply writes them in the background.
                        final SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        editor.putString("PREFKEY_DEALER_ID", logininfo.id);
                        editor.putString("PREFKEY_DEALER_CODE", logininfo.dealer);
                        editor.apply();
                        // The country code of the original request is handed to the React module.
                        MiimoReactModule.setCountryCode(result.tx.country);

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
                        mFirebaseAnalytics.setUserId(result.tx.id);

                        mFirebaseAnalytics.setUserProperty("countryId", result.tx.country);
                        mFirebaseAnalytics.setUserProperty("userKind", "dealer");
                    }
                }
                // HTTP errors and empty bodies post a RequestDealerLogin.Result with isResult
                // false and the status code, carrying the original request in tx.
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure posts a ResultLogin, not a RequestDealerLogin.Result, so a
                // caller waiting on a dealer login has to subscribe to both types to see every
                // outcome.
                EventBusCloud.get().post(new MyCloud.ResultLogin().setResult(false).setThrowable(t));
            }
        });
    }

    //Register Owner
    @Subscribe
    public void registerOwner(final MyCloud.PostRegisterOwner registerOwner) {
        final String token = mUserToken.Token;
        // Links a device serial to the logged-in end user; the purchase date is formatted as eight
        // digits, year, month and day.
        final String datetime = android.text.format.DateFormat.format("yyyyMMdd", registerOwner.purchaseDate).toString();
        final String serial = registerOwner.serial;
        final String endUserId = mUserToken.EndUserID;

        mMyApi2.getRegisterOwner(token, serial, endUserId, datetime).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                final MyCloud.ResultRegisterLogin result = new MyCloud.ResultRegisterLogin();

                // Success means only a 2xx status and the body is not read. A transport failure
                // posts isSuccess false and leaves responseCode unset.
                result.isSuccess = response.isSuccess();
                result.responseCode = response.code();

                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                final MyCloud.ResultRegisterLogin result = new MyCloud.ResultRegisterLogin();

                result.isSuccess = false;

                EventBusCloud.get().post(result);
            }
        });
    }

    //Register Notice
    @Subscribe
    public void registerNotice(final MyCloud.PostRegisterNotice postRN) {
        logSys(">> onRegisterNotice");

        final String token = mUserToken.Token;
        // Reports a problem for the attached device. The serial comes from the CAN page table, the
        // time stamp is the current local time in DATE_FORMAT, and flagReproduction is always "0".
        final String datetime = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(Calendar.getInstance().getTime());
        final String problemType = postRN.getProblemType();
        final String deviceSerial = MiimoCanPageTable.Miimo.getMiimoSerialFull(getContext());
        final String endUserId = mUserToken.EndUserID;
        final String flagReproduction = "0";
        final String memo = postRN.note;
        // A missing file type or name is sent as an empty string rather than null.
        final String fileKind = postRN.fileType != null ? String.valueOf(postRN.fileType.val) : "";
        final String fileName = postRN.fileName != null ? postRN.fileName : "";
        mMyApi.registerNotice(
                        token, datetime, problemType, deviceSerial, endUserId, flagReproduction, memo, fileKind, fileName)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Response<Void> response, Retrofit retrofit) {
                        logSys(">> onRegisterNotice : onResponse " + response.isSuccess() + " " + response.code());

                        MyCloud.ResultRegisterNotice result = new MyCloud.ResultRegisterNotice();
                        result.isSuccess = response.isSuccess();
                        EventBusCloud.get().post(result);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        logSys(">> onRegisterNotice : onFailure");

                        MyCloud.ResultRegisterNotice result = new MyCloud.ResultRegisterNotice();
                        result.isSuccess = false;
                        EventBusCloud.get().post(result);
                    }
                });
    }

    //Get Notification
    @Subscribe
    public void getNotifications(final MyCloud.PostGetNotification postGN) {
        logSys(">> onGetNotification");



        final String token = mUserToken.Token;
        final String endUserId = mUserToken.EndUserID;
        // Asks for the logged-in end user's notifications between the day bounds the request
        // object supplies.
        final String fromDay = postGN.getAfterDay();
        final String endDay = postGN.getBeforeDay();

        mMyApi.getNotifications(
                        token,
                        endUserId,
                        fromDay,
                        endDay)
                .enqueue(new Callback<List<MyGson.Notification>>() {
                    @Override
                    public void onResponse(Response<List<MyGson.Notification>> response, Retrofit retrofit) {
                        logSys(">> onGetNotification:onResponse");

                        MyCloud.ResultGetNotification result = new MyCloud.ResultGetNotification();
                        List<MyGson.Notification> notifications = response.body();
                        // Success here rests only on a non-null parsed body; the status code is
                        // neither checked nor passed on.
                        if (notifications != null) {
                            result.isResult = true;
                            result.mNotifications = notifications;
                        }
                        EventBusCloud.get().post(result);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        MyCloud.ResultGetNotification result = new MyCloud.ResultGetNotification();
                        result.isResult = false;
                        EventBusCloud.get().post(result);
                    }
                });
    }

    //Register Upload Robofile
    @Subscribe
    public void onRegisterRoboFile(final MyCloud.PostRegisterRoboFile prrf) {
        // Uploads one robo file body with its name, kind, device serial and current time stamp.
        // The result carries the original request so the subscriber can tell which file finished.
        final String token = mUserToken.Token;
        final String a_filename = prrf.robofile.fileName;
        final String a_filekind = prrf.robofile.fileKind.getStringFromApi();
        final String a_deviceSerial = MiimoCanPageTable.Miimo.getMiimoSerialFull(getContext());
        final String a_Datetime = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(Calendar.getInstance().getTime());

        final RequestBody postData = prrf.robofile.postData;

        mMyApi.registerRoboFile(
                        token
                        , a_filename
                        , a_filekind
                        , a_deviceSerial
                        , a_Datetime
                        , postData)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Response<Void> response, Retrofit retrofit) {
                        // isSuccess reflects the HTTP status, while setIsFailure marks a transport
                        // failure, so a subscriber can tell a rejected upload from one that never
                        // got an answer.
                        MyCloud.ResultRegisterRoboFile result = new MyCloud.ResultRegisterRoboFile()
                                .setIsSuccess(response.isSuccess())
                                .setRequest(prrf);
                        EventBusCloud.get().post(result);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        MyCloud.ResultRegisterRoboFile result = new MyCloud.ResultRegisterRoboFile()
                                .setIsFailure(true)
                                .setRequest(prrf);
                        EventBusCloud.get().post(result);
                    }
                });
    }

    //Get File List
    @Subscribe
    public void onGetFile(final MyCloud.PostGetFileList prl) {
        final String token = mUserToken.Token;
        // Lists the cloud files for the attached device's full serial.
        final String miimoSerialFull = MiimoCanPageTable.Miimo.getMiimoSerialFull(getContext());

        mMyApi.getFileList(token, miimoSerialFull).enqueue(new Callback<MyGson.FileInfos>() {
            @Override
            public void onResponse(Response<MyGson.FileInfos> response, Retrofit retrofit) {
                // The body can be null on an HTTP error; it is passed on anyway, and isHttpOK
                // tells whether to trust it.
                MyGson.FileInfos receiveFileInfos = response.body();
                MyCloud.ResultGetFileList result = new MyCloud.ResultGetFileList(receiveFileInfos);
                result.request = prl;
                result.isHttpOK = response.isSuccess();
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // A transport failure gives a null list with isFailure set and no request
                // attached.
                MyCloud.ResultGetFileList result = new MyCloud.ResultGetFileList(null);
                result.isFailure = true;
                EventBusCloud.get().post(result);
            }
        });
    }

    //Get Download Robofile
    @Subscribe
    public void onGetRoboFile(final MyCloud.PostGetRoboFile prrf) {
        final String token = mUserToken.Token;
        final String a_filename = prrf.robofile.fileName;
        final String a_filekind = prrf.robofile.fileKind.getStringFromApi();
        final String a_deviceSerial = MiimoCanPageTable.Miimo.getMiimoSerialFull(getContext());

        // Downloads one robo file as raw bytes through the converter-less interface.
        mMyApi2.getRoboFile(token, a_filename, a_filekind, a_deviceSerial).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                boolean isSuccess = response.isSuccess();

                // bytes stays an empty array when the status is not 2xx or the body can't be read.
                // In the second case isSuccess is still true, so a subscriber sees success with
                // zero bytes.
                byte[] bytes = new byte[0];
                if (isSuccess) {
                    try {
                        ResponseBody body = response.body();
                        bytes = body.bytes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The request's file name is stored on the result as its XML name.
                MyCloud.ResultGetRoboFile result = new MyCloud.ResultGetRoboFile(isSuccess, bytes).setXmlName(a_filename);
                result.request = prrf;
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ResultGetRoboFile result = new MyCloud.ResultGetRoboFile(false, new byte[0]);
                result.isFailure = true;
                result.request = prrf;
                EventBusCloud.get().post(result);
            }
        });
    }

    //Register Login
    @Subscribe
    public void onRegisterLogin(final MyCloud.RegisterLogin.Post prl) {
        // Registration runs in two phases: this one fetches a one-off register token, and the
        // second sends the user data with it. Resetting the counter here gives each new
        // registration a fresh budget of 5xx retries.
        mErrorCntRegisterUser = 0;
        mMyApi2.getRegisterToken().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                String token = null;
                if (response.isSuccess()) {
                    try {
                        ResponseBody responseBody = response.body();
                        // The token arrives as a quoted string; removing every double quote turns,
                        // for example, "abc" with its quotes into abc.
                        token = responseBody.string().replace("\"", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // An empty or missing token ends the flow with a failed result carrying this
                // response's code.
                if (!TextUtils.isEmpty(token)) {
                    MyCloud.RegisterLogin.PostPhase2 phase2 = new MyCloud.RegisterLogin.PostPhase2();
                    phase2.post = prl;
                    phase2.token = token;
                    onRegisterLogin2(phase2);
                }else{
                    MyCloud.ResultRegisterLogin result = new MyCloud.ResultRegisterLogin();
                    result.isSuccess = false;
                    result.responseCode = response.code();
                    EventBusCloud.get().post(result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ResultRegisterLogin result = new MyCloud.ResultRegisterLogin();
                result.isSuccess = false;
                EventBusCloud.get().post(result);
            }
        });
    }
    public void onRegisterLogin2(final MyCloud.RegisterLogin.PostPhase2 phase2) {

        // Reached from the first phase and from its own retry path; it has no Subscribe
        // annotation, so the bus never calls it directly.
        EntityUserInfo info = phase2.post.user;
        EntityUserInfo.Privacy privacy = info.privacy;

        Call<MyGson.RegisterResult> call = null;
        // Europe sends country and age, and America sends state abbreviation, state name and
        // postal code. Both send id, password, town, serial, purchase date and registration time.
        // Other flavors post a failed result without a request.
        if (MyFlavor.isEuropaDomain()) {
            call = mMyApi.register(phase2.token
                    , privacy.id, info.password
                    , privacy.townCity
                    , privacy.country
                    , privacy.age
                    , privacy.serialnumber, privacy.purchaseDate, info.registerDatetime);
        }else if (MyFlavor.isAmericaDomain()) {
            call = myApi6Usa.register(phase2.token
                    , privacy.id, info.password
                    , privacy.stateAbbr
                    , privacy.state
                    , privacy.townCity
                    , privacy.postalCode
                    , privacy.serialnumber, privacy.purchaseDate, info.registerDatetime);

        }

        if (call == null) {
            final MyCloud.ResultRegisterLogin result = new MyCloud.ResultRegisterLogin();
            result.isSuccess = false;
            EventBusCloud.get().post(result);
            return;
        }

        call.enqueue(new Callback<MyGson.RegisterResult>() {
            @Override
            public void onResponse(Response<MyGson.RegisterResult> response, Retrofit retrofit) {

                UtilLogy.d(MyCloudService.class.getSimpleName(), ">> http  " + response.code());
                boolean isRegister = false;
                if (response.isSuccess()) {
                    try {
                        MyGson.RegisterResult result = response.body();
                        // A 2xx answer counts as registered only when EndUserID is non-empty; a
                        // null body throws inside the try and leaves isRegister false.
                        isRegister = !TextUtils.isEmpty(result.EndUserID);
                        UtilLogy.d(MyCloudService.class.getSimpleName(), ">> user  " + result.EndUserID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // server errors are retried up to 10 times
                    if (response.code() >= 500 && response.code() < 600) {
                        mErrorCntRegisterUser++;
                        if (mErrorCntRegisterUser <= 10) {
                            // Each retry builds a new Call by calling this method again, because a
                            // Retrofit Call can be enqueued only once. Through a run of 5xx
                            // answers the counter goes from 1 to 10 with a retry each time; the
                            // 11th 5xx falls through and posts a failure with that status.
                            onRegisterLogin2(phase2);
                            UtilLogy.d(MyCloudService.class.getSimpleName(), ">> retry " + mErrorCntRegisterUser);
                            return;
                        }
                    }
                }

                // Non-5xx errors and the final 5xx post at once, with isSuccess false and the HTTP
                // status.
                MyCloud.ResultRegisterLogin result = new MyCloud.ResultRegisterLogin();
                result.isSuccess = isRegister;
                result.responseCode = response.code();
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ResultRegisterLogin result = new MyCloud.ResultRegisterLogin();
                result.isSuccess = false;
                EventBusCloud.get().post(result);
            }
        });

    }

    //MyRobo List
    @Subscribe
    public void onGetRoboInfo(final MyCloud.TxGetRoboInfo tx) {
        // Queries the logged-in end user's robots. Serial, owner names and email go out as the
        // literal text "null", and the purchase-date range runs from 19900101 to 29990101.
        final String token = mUserToken.Token;
        final String a_MIIMOSerialNumber = "null";
        final String a_OwnerFamilyName = "null";
        final String a_OwnerGivenName  = "null";
        final String a_OwnerEmail = "null";
        final String a_BeginPurchaseDate = "19900101";
        final String a_EndPurchaseDate   = "29990101";
        final String a_EndUserID =  mUserToken.EndUserID;

        mMyApi.getRobos(token
                , a_MIIMOSerialNumber
                , a_OwnerFamilyName
                , a_OwnerGivenName
                , a_OwnerEmail
                , a_BeginPurchaseDate
                , a_EndPurchaseDate
                , a_EndUserID).enqueue(new Callback<List<MyGson.RoboInfo>>() {
            @Override
            public void onResponse(Response<List<MyGson.RoboInfo>> response, Retrofit retrofit) {
                final ArrayList<String> stringList = new ArrayList<String>();
                if (response.isSuccess()) {
                    final List<MyGson.RoboInfo> body = response.body();
                    if (body != null ) {
                        // Only the serial numbers are kept, in response order; a non-2xx answer or
                        // a null body gives an empty list.
                        for (MyGson.RoboInfo value : body) {
                            stringList.add(value.SerialNumber);
                        }
                    }
                }

                final MyCloud.RxGetRoboInfo result = new MyCloud.RxGetRoboInfo();
                result.isSuccess = response.isSuccess();
                result.serials = stringList;
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure leaves serials unset rather than empty.
                MyCloud.RxGetRoboInfo result = new MyCloud.RxGetRoboInfo();
                result.isSuccess = false;
                EventBusCloud.get().post(result);
            }
        });
    }

    //CHECK DOWNLOAD
    public void checkDownloadFiles() {
        // Finds which cloud files are missing or stale on the device. onStartCheckDownload runs on
        // the calling thread, and the network and file work runs on a new thread. onCheckDownload
        // is then posted to the main thread with the list to fetch.
        final ListenerInfo listener = getListenerInfo();

        if (listener.mOnDownlodListener != null) {
            listener.mOnDownlodListener.onStartCheckDownload();
        }

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<File> localfileArrayList = UtilFiles.getReproFiles(getContext());
                final ArrayList<FileDistribute> cloudFileArrayList = searchCloudFiles();
                // A failed cloud query reports an empty list and returns before compare, so no
                // local file is deleted when the cloud can't be reached.
                if (cloudFileArrayList == null) {
                    onPostExecute(new ArrayList<FileDistribute>());
                    return;
                }

                final ArrayList<FileDistribute> unDownloadedFileArrayList = compare(localfileArrayList, cloudFileArrayList);

                onPostExecute(unDownloadedFileArrayList);
            }

            protected void onPostExecute(final ArrayList<FileDistribute> result) {
                // The listener is looked up on the main thread at delivery time, so one set while
                // the check ran still receives the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ListenerInfo info = getListenerInfo();
                        if (info.mOnDownlodListener != null) {
                            info.mOnDownlodListener.onCheckDownload(result);
                        }
                    }
                });
            }

            @NonNull
            private ArrayList<FileDistribute> compare(ArrayList<File> localfileArrayList, ArrayList<FileDistribute> cloudFileArrayList) {
                // File filter
                final ArrayList<FileDistribute> unDownloadedFileArrayList = new ArrayList<FileDistribute>();
                for (final FileDistribute distribute : cloudFileArrayList) {
                    // Cloud entries hold the path without extension, so the local ".mot" name is
                    // built for the match; for example .../motxml/M1/main/a becomes
                    // .../motxml/M1/main/a.mot. The ".xml" beside it is not checked.
                    final String cloudFileName = distribute.file.getPath() + ".mot";
                    final long cloudFileLastModifiedTime = distribute.lastMofificate.getTime();
                    boolean isUpToDate = false;
                    for (final File f : localfileArrayList) {
                        if (cloudFileName.equals(f.getPath())) {
                            // downloadFile stamps each downloaded file with the cloud date, so a later
                            // check finds it equal and skips it. A local file older than the cloud
                            // date is fetched again.
                            if (f.lastModified() >= cloudFileLastModifiedTime) {
                                isUpToDate = true;
                            }
                            break;
                        }
                    }
                    if (!isUpToDate) {
                        unDownloadedFileArrayList.add(distribute);
                    }
                }

                // local files that are no longer on the cloud are deleted
                for (final File file : localfileArrayList) {
                    // A local file is kept when its path contains any cloud path, so both the
                    // ".mot" and the ".xml" beside it survive. If the cloud list is empty, every
                    // local file is deleted.
                    boolean isFind = false;
                    for (final FileDistribute distribute : cloudFileArrayList) {
                        if (file.getPath().contains(distribute.file.getPath())) {
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        file.delete();
                    }
                }

                return unDownloadedFileArrayList;
            }

            @Nullable
            private ArrayList<FileDistribute> searchCloudFiles() {
                // Combines the two sum lists, each fetched with the current token in the URL path.
                final ArrayList<FileDistribute> fileList = new ArrayList<>();
                try {

                    // An exception on either request makes the method return null, so no
                    // partial list is compared.
                    final URL url1 = new URL(URL_SERVER + "/api/getsum1/" + mUserToken.Token);
                    fileList.addAll(apiGetSum(url1));

                    final URL url2 = new URL(URL_SERVER + "/api/getsum2/" + mUserToken.Token);
                    fileList.addAll(apiGetSum(url2));

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return fileList;
            }

            // Fetches one sum list with a plain GET. The reply is a JSON object sent as a quoted,
            // escaped string, so getDeleteEscape unwraps it before parsing.
            private ArrayList<FileDistribute> apiGetSum(URL url) throws Exception {
                final ArrayList<FileDistribute> fileList = new ArrayList<>();
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();
                    final InputStreamReader in = new InputStreamReader(connection.getInputStream());
                    final StringBuilder sb = new StringBuilder();
                    final char[] chars = new char[1024];
                    int len;
                    while ((len = in.read(chars)) != -1) {
                        sb.append(chars, 0, len);
                    }
                    final String json = getDeleteEscape(sb.toString());
                    final JSONObject jRoot = new JSONObject(json);
                    // Expected shape: a root "item" array whose entries hold "models" plus
                    // optional arrays named main, display, pack1, pack2 and pack3, each element
                    // having "name" and "date". A missing "item" or "models" throws and fails the
                    // whole check.
                    final JSONArray jitems = jRoot.getJSONArray("item");
                    final int size = jitems.length();

                    for (int i = 0; i < size; ++i) {
                        final JSONObject jitem = jitems.getJSONObject(i);
                        final String models = jitem.getString("models");
                        final String[] typeNames = {"main", "display", "pack1", "pack2", "pack3"};
                        for (String type : typeNames) {
                            // The try wraps a whole type array, so one bad entry drops the rest of
                            // that type's entries while the item's other types still load.
                            try {
                                if (jitem.has(type)) {
                                    final JSONArray jSums = jitem.getJSONArray(type);

                                    final int length = jSums.length();
                                    for (int ii = 0; ii < length; ++ii) {
                                        final JSONObject jSum = jSums.getJSONObject(ii);
                                        final String name = jSum.getString("name");
                                        final String dateStr = jSum.getString("date");

                                        // Local layout is cache/motxml/models/type/name, with pack
                                        // types placed under display; for example models M1, type
                                        // pack2 and name f give cache/motxml/M1/display/pack2/f.
                                        final File base = new File(getContext().getCacheDir(), "motxml");
                                        File f = new File(base, models);
                                        if (type.contains("pack")) {
                                            f = new File(f, "display");
                                        }
                                        f = new File(f, type);
                                        f = new File(f, name);
                                        // Any entry whose models or name would resolve outside the
                                        // motxml folder, such as a name with ".." segments, is
                                        // left out of the list.
                                        if (!isInsideFolder(base, f)) {
                                            continue;
                                        }

                                        FileDistribute distribute = new FileDistribute();
                                        distribute.file = f;
                                        // The date is read as local time in the device's default
                                        // zone; compare and downloadFile both use the resulting
                                        // millisecond value.
                                        distribute.lastMofificate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).parse(dateStr);

                                        fileList.add(distribute);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }finally {
                    // The connection is closed even when reading or parsing throws, and the
                    // exception still reaches searchCloudFiles.
                    connection.disconnect();
                }
                return fileList;
            }

        }, "checkDonwloadFiles");
        thread.start();
    }

    //DOWNLOAD
    public void startDownload(final ArrayList<FileDistribute> undownloadFiles) {
        // Fetches each given file's .mot and then its .xml on a new thread. pre gets the count
        // first, progress is posted once per file, and onDownloaded or onError comes last on the
        // main thread.
        final ListenerInfo listener = getListenerInfo();

        if (listener.mOnDownlodListener != null) {
            listener.mOnDownlodListener.pre(undownloadFiles.size());
        }

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Exception exception = null;

                for (final FileDistribute file : undownloadFiles) {

                    try {
                        // If the .mot download throws, that file's .xml is skipped but the loop
                        // goes on with the next file. Only the last exception is kept and
                        // reported.
                        downloadFile(true, file);
                        downloadFile(false, file);
                    } catch (Exception e) {
                        exception = e;
                        e.printStackTrace();
                    }
                    publishProgress();
                }

                onPostExecute(exception);
            }

            private void downloadFile(final boolean isMot, final FileDistribute distribute) throws Exception {
                // Posts the token and the bare file name as a form body to getmot or getxml, with
                // five-second connect and read timeouts.
                final HttpURLConnection connection = (HttpURLConnection) new URL(URL_SERVER + (isMot ? "/api/getmot" : "/api/getxml")).openConnection();
                try {
                    final byte[] postData = HttpUtility.createXwwwFormUrlEncoded("token", mUserToken.Token, "name", distribute.file.getName());
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setFixedLengthStreamingMode(postData.length);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setUseCaches(true);

                    doOutputStreamPost(connection, postData);

                    // A status other than 200 writes nothing and throws nothing, so the file still
                    // counts as handled and onDownloaded can follow.
                    if (connection.getResponseCode() == 200) {
                        BufferedInputStream in = null;
                        try {
                            in = new BufferedInputStream(connection.getInputStream());
                            // The local name adds .mot or .xml to the distribute path, matching
                            // what compare looks for.
                            final File localFile = new File(distribute.file.getPath() + (isMot ? ".mot" : ".xml"));
                            if (!localFile.exists()) {
                                localFile.getParentFile().mkdirs();
                                localFile.createNewFile();
                            }
                            if (localFile.exists()) {
                                BufferedWriter out = new BufferedWriter(new FileWriter(localFile));
                                try {

                                    final StringBuilder sb = new StringBuilder();
                                    final byte[] bytes = new byte[1024];
                                    int len;
                                    while ((len = in.read(bytes)) != -1) {
                                        // Each chunk is decoded with the platform default charset,
                                        // then quotes, literal \r and escaped \n are handled as
                                        // below. For example, a chunk ending in ab\ is held; the
                                        // next chunk nX makes ab\nX, which is written as ab, a
                                        // newline, X.
                                        sb.append(new String(bytes, 0, len));

                                        // an escape split across two reads is kept until the next chunk
                                        String str = sb.toString().replace("\"", "").replace("\\r", "").replace("\\n", "\n");
                                        if (!str.endsWith("\\")) {
                                            out.write(str);
                                            sb.setLength(0);
                                        }
                                    }

                                    out.flush();
                                    // Stamping the file with the cloud date is what compare later
                                    // checks against.
                                    localFile.setLastModified(distribute.lastMofificate.getTime());

                                } finally {
                                    out.close();
                                }
                            }
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                }finally {
                    connection.disconnect();
                }
            }

            private void publishProgress(final Integer... ints) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs once per file, whether or not its download failed.
                        getListenerInfo().mOnDownlodListener.onProgressUpdate();
                    }
                });
            }

            private void onPostExecute(final Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ListenerInfo listener = getListenerInfo();
                        if (exception == null) {
                            listener.mOnDownlodListener.onDownloaded();
                        }else{
                            // The message is always empty; the exception carries the detail.
                            listener.mOnDownlodListener.onError("", exception);
                        }
                    }
                });
            }
        }, "startDownload");
        thread.start();
    }

    //UPLOAD_LOG
    public interface OnUploadLogListener {
        void onInit();
        void onProgress(Integer... values);
        void onFinished();
    }
    /**
     * Sends each file as one octet-stream POST of token bytes plus content. A non-200 status
     * throws at once; otherwise the return value is the JSON check of the last file only. A null
     * or empty array returns false.
     */
    public boolean uploadCommunicationLog(final File... files) throws Exception {

        if (files == null || files.length == 0) {
            return false;
        }

        boolean allResult = false;
        for (File file : files) {
            final HttpURLConnection connection = (HttpURLConnection) new URL(URL_SERVER + "/api/uploadlogfile").openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The 32 extra bytes leave room for the token written ahead of the content. The
                // fixed length has to equal the bytes written, and the cast limits the size to an
                // int.
                long fileSize = file.length() + 32;
                connection.setFixedLengthStreamingMode((int) fileSize);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.connect();

                doOutputStreamPostFileLite(connection, file);

                final int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    throw new Exception("Failed HTTP " + responseCode + " " + connection.getResponseMessage());
                }

                allResult = doInputStreamResponseJsonOk(connection);

            }finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return allResult;
    }
    public void uploadResultFileLog(@NonNull final File file) throws Exception {
        // Announces the result file with its model and target, then uploads its content. A name
        // with fewer than three underscore-separated parts skips both and returns normally, so
        // uploadLogFiles deletes such a file without sending it.
        if (uploadResultFilePre(file)) {
            uploadResultFile(file);
        }
    }
    private boolean uploadResultFilePre(File file) throws Exception {

        // The name's second part is the model and the third picks the target: "log_M1_MAIN_x"
        // gives model M1 and target 1, and any third part other than MAIN gives the display type
        // and target 0.
        final String[] names = file.getName().split("_");
        if (names.length < 3) {
            return false;
        }
        final String modelName = names[1];
        final MotAnalyzer.MotType motType = "MAIN".equals(names[2]) ? MotAnalyzer.MotType.MAIN : MotAnalyzer.MotType.DISP;

        final HttpURLConnection connection = (HttpURLConnection) new URL(URL_SERVER + "/api/UploadRstFilePre").openConnection();
        try {
            final byte[] postData =
                    HttpUtility.createXwwwFormUrlEncoded(
                            "token", mUserToken.Token
                            , "modelname", modelName
                            , "target", "" + ((motType == MotAnalyzer.MotType.DISP) ? 0 : 1));

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(postData.length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setUseCaches(false);

            doOutputStreamPost(connection, postData);

            final int responseCode = connection.getResponseCode();

            // A non-200 status or a JSON answer other than "ok" throws, which uploadLogFiles
            // treats as a failed try.
            if (responseCode != 200) {
                throw new Exception("Failed HTTP " + responseCode + " " + connection.getResponseMessage());
            }

            boolean allResult = doInputStreamResponseJsonOk(connection);
            if (!allResult) {
                throw new Exception("JSON response:ng");
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }
    private boolean uploadResultFile(final File file) throws Exception {

        // Same body layout and size rule as uploadCommunicationLog, but sent to UploadRstFile and
        // throwing on any answer other than "ok".
        final HttpURLConnection connection = (HttpURLConnection) new URL(URL_SERVER + "/api/UploadRstFile").openConnection();
        try {
            connection.setRequestMethod("POST");
            long fileSize = file.length() + 32;
            connection.setFixedLengthStreamingMode((int) fileSize);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            doOutputStreamPostFileLite(connection, file);

            final int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("Failed HTTP " + responseCode + " " + connection.getResponseMessage());
            }

            boolean allResult = doInputStreamResponseJsonOk(connection);
            if (!allResult) {
                throw new Exception("JSON response:ng");
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }
    public void uploadLogFiles() {
        // Uploads communication logs and then result logs on a new thread, reporting progress and
        // completion to the upload listener on the main thread; onInit runs first on the calling
        // thread.
        final ListenerInfo listener = getListenerInfo();

        if (listener.mOnUploadLogListener != null) {
            listener.mOnUploadLogListener.onInit();
        }

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final File[] commlogs = EasyLogger.getLogFiles(getContext(), EasyLogger.FolderFinder.CommLog);
                final File[] resultfiles = EasyLogger.getLogFiles(getContext(), EasyLogger.FolderFinder.Resultlog);

                // Progress counts both folders together: with 2 communication logs and 3 result
                // logs the listener sees 0 of 5, then 1 to 5 of 5. With no files only onFinished
                // follows onInit.
                final int maxFileCount = commlogs.length + resultfiles.length;

                if (maxFileCount > 0) {
                    publishProgress(0, maxFileCount);
                }

                int i = 0;
                for (File file : commlogs) {
                    // Up to ten tries per file. After the tenth failure a toast appears on the
                    // main thread, the file stays for a later run, and progress still advances.
                    for (int retry = 1; retry <= 10; ++retry) {
                        try {
                            UtilLogy.d("uploadCommunicationLog", file.getName() + ":" + file.length());
                            // An exception or a false return triggers another try; the file is
                            // deleted only after a true return.
                            if (!uploadCommunicationLog(file)) {
                                throw new Exception("JSON response:ng");
                            }
                            file.delete();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (retry == 10) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "Failed to upload the log file.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                    ++i;
                    publishProgress(i, maxFileCount);
                }
                for (File file : resultfiles) {
                    for (int retry = 1; retry <= 10; ++retry) {
                        try {
                            UtilLogy.d("uploadCommunicationLog", file.getName() + ":" + file.length());
                            // Any exception from the announce or upload step causes another try; a
                            // normal return deletes the file.
                            uploadResultFileLog(file);
                            file.delete();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (retry == 10) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "Failed to upload the log file.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                    ++i;
                    publishProgress(i, maxFileCount);
                }

                onPostExecute();
            }

            protected void publishProgress(final Integer... values) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Values come as done and total; fewer than two values are ignored.
                        if (values.length >= 2) {
                            final ListenerInfo listener = getListenerInfo();
                            if (listener.mOnUploadLogListener != null) {
                                listener.mOnUploadLogListener.onProgress(values[0], values[1]);
                            }
                        }
                    }
                });
            }

            protected void onPostExecute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ListenerInfo listener = getListenerInfo();
                        if (listener.mOnUploadLogListener != null) {
                            listener.mOnUploadLogListener.onFinished();
                        }
                        UtilLogy.e("UPLOAD", "onFinish");
                    }
                });
            }
        }, "uploadLogFiles");
        thread.start();
    }
    private void doOutputStreamPost(HttpURLConnection connection, byte[] postData) throws Exception {
        // Closing the stream finishes the request body; the callers read the response code only
        // after this.
        final BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
        try {
            out.write(postData);
            out.flush();
        }finally {
            out.close();
        }
    }
    // the body is the token bytes followed by the file content
    private void doOutputStreamPostFileLite(HttpURLConnection connection, File file) throws Exception {
        final int size = (int) file.length();
        // The backing array of file size plus 32 is written whole, so the body is always that
        // long. A 32-byte token fills it exactly, a shorter one leaves zero bytes after the
        // content, and a longer one overflows the buffer and throws.
        ByteBuffer buffer = ByteBuffer.allocate(size + 32);

        final BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));

        try {
            final byte[] token = mUserToken.Token.getBytes("UTF-8");
            buffer.put(token);

            final byte[] b = new byte[size];
            in.read(b);

            buffer.put(b);
            buffer.flip();
        }finally {
            in.close();
        }

        final BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
        try {
            out.write(buffer.array());
            out.flush();
        }finally {
            out.close();
            buffer.clear();
        }
    }
    private boolean doInputStreamResponseJsonOk(HttpURLConnection connection) throws Exception {
        // Reads only the first line of the reply, unwraps it with getDeleteEscape and parses it as
        // an object. The result is true only when its "responce" field is exactly "ok"; a missing
        // field throws a JSONException.
        final BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                String answerLine = getDeleteEscape(reader.readLine());

                final JSONObject jsonObject = new JSONObject(answerLine);
                final String responce = jsonObject.getString("responce");

                if ("ok".equals(responce)) {
                    return true;
                }

            } finally {
                reader.close();
            }
        } finally {
            in.close();
        }
        return false;
    }

    private static boolean isInsideFolder(File base, File file) throws IOException {
        // The separator is appended so a sibling such as motxml2 fails the prefix test; canonical
        // paths resolve ".." and links before comparing.
        final String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    // strips the enclosing quotes and the backslashes of an escaped JSON string
    private String getDeleteEscape(String from) {
        // Example: the text {\"a\":1} wrapped in quotes becomes {"a":1}. Every backslash is
        // removed, including any inside values; null or empty input comes back unchanged.
        if (!TextUtils.isEmpty(from)) {
            String rep = from.substring(1, from.length() - 1);
            return rep.replace("\\", "");
        }
        return from;
    }

    //CHANGE_ACCOUNT
    public static class OnClearToken {
        /**
         * After this posts, the service's onClearToken blanks both token fields, so later requests
         * go out with empty credentials until the next login.
         */
        public static void post() {
            EventBusCloud.get().post(new OnClearToken());
        }
    }
    @Subscribe
    public void onClearToken(OnClearToken clear) {
        // The current token object is changed in place, not replaced.
        setUserToken("", "");
    }

    /**
     * One cloud file to sync: file is the local target path without extension, and lastMofificate
     * is the cloud date parsed in apiGetSum.
     */
    public static class FileDistribute {
        public File file;
        public Date lastMofificate;

        @Override
        public String toString() {
            String ret = "";
            if (file != null) {
                ret += file.getPath() + " ";
            }
            if (lastMofificate != null) {
                ret += lastMofificate.toString();
            }
            return ret;
        }
    }

    /**
     * For one sync the calls arrive in this order: onStartCheckDownload and onCheckDownload from
     * checkDownloadFiles, then pre, one onProgressUpdate per file, and last onDownloaded or
     * onError from startDownload.
     */
    public interface OnDownlodListener {
        void onStartCheckDownload();
        void onCheckDownload(final ArrayList<FileDistribute> undownloadFileArrayList);
        void pre(int max);
        void onProgressUpdate();
        void onError(String message, Exception e);
        void onDownloaded();
    }

    //GET_REPROSOFT_LIST
    @Subscribe
    public void onGetListReproSoftInfo(final MyCloud.PostGetListReproSoftInfo postGetListReproSoftInfo) {
        // Requests the full repro software list; model, target, major version and language pack go
        // out as the literal text "null".
        final String token = mUserToken.Token;
        final String modelName = "null";
        final String target = "null";
        final String major = "null";
        final String languagePack = "null";

        mMyApi.getListReproSoftInfo(token, modelName, target, major, languagePack).enqueue(new Callback<List<MyGson.ReproSoftInfo>>() {
            @Override
            public void onResponse(Response<List<MyGson.ReproSoftInfo>> response, Retrofit retrofit) {
                MyCloud.ResultGetListReproSoftInfo results = new MyCloud.ResultGetListReproSoftInfo();
                results.isSuccess = response.isSuccess();
                if (results.isSuccess) {
                    // The list is kept only on a 2xx answer, and it can still be null if the body
                    // didn't parse.
                    results.reproSoftInfo = response.body();
                }
                EventBusCloud.get().post(results);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ResultGetListReproSoftInfo results = new MyCloud.ResultGetListReproSoftInfo();
                results.isSuccess = false;
                EventBusCloud.get().post(results);
            }
        });
    }

    //GET_REPROSOFT_MOT/ XML
    @Subscribe
    public void onGetReproSoftMot(final MyCloud.PostGetReproSoftMot post) {
        // Fetches a .mot by name as raw bytes; the result carries the request so callers can match
        // it.
        final String token = mUserToken.Token;
        mMyApi2.getGetReproSoftMot(token, post.name).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                final MyCloud.ResultGetReproSoftMot results = new MyCloud.ResultGetReproSoftMot();
                results.post = post;
                results.isSuccess = response.isSuccess();
                if (results.isSuccess) {
                    try {
                        // If reading fails, isSuccess stays true while data stays unset.
                        results.data = response.body().bytes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                EventBusCloud.get().post(results);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ResultGetReproSoftMot results = new MyCloud.ResultGetReproSoftMot();
                results.post = post;
                results.isSuccess = false;
                EventBusCloud.get().post(results);
            }
        });
    }
    @Subscribe
    public void onGetReproSoftXml(final MyCloud.PostGetReproSoftXml post) {
        final String token = mUserToken.Token;
        // Same as the .mot fetch, except the result carries no request.
        mMyApi2.getGetReproSoftXml(token, post.name).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response, Retrofit retrofit) {
                final MyCloud.ResultGetReproSoftXml results = new MyCloud.ResultGetReproSoftXml();
                results.isSuccess = response.isSuccess();
                if (results.isSuccess) {
                    try {
                        results.data = response.body().bytes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventBusCloud.get().post(results);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ResultGetReproSoftXml results = new MyCloud.ResultGetReproSoftXml();
                results.isSuccess = false;
                EventBusCloud.get().post(results);
            }
        });
    }

    //GET_USERINFORMATION
    @Subscribe
    public void onGetOwner(final MyCloud.RequestGetUserInfo.Post post) {
        final String token = mUserToken.Token;
        // Fetches the owner of the attached device. Only the first record counts; an empty list, a
        // null body or a non-2xx answer all post isSuccess false.
        final String miimoSerialFull = MiimoCanPageTable.Miimo.getMiimoSerialFull(getContext());

        mMyApi.getUserInformation(token, miimoSerialFull).enqueue(new Callback<List<MyGson.UserInformation>>() {
            @Override
            public void onResponse(Response<List<MyGson.UserInformation>> response, Retrofit retrofit) {
                MyCloud.RequestGetUserInfo.Result result = new MyCloud.RequestGetUserInfo.Result();
                result.isSuccess = false;
                if (response.isSuccess()) {
                    try {
                        List<MyGson.UserInformation> userInformationList = response.body();
                        if (userInformationList.size() > 0) {
                            result.userInfo = userInformationList.get(0);
                            result.isSuccess = true;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.RequestGetUserInfo.Result result = new MyCloud.RequestGetUserInfo.Result();
                result.isSuccess = false;
                EventBusCloud.get().post( result);
            }
        });
    }

    //SET_USERINFORMATION
    @Subscribe
    public void onSetUserInfomation(final MyCloud.RequestSetUserInfo.Post post) {
        // Updates the account with the privacy fields. EULA is fixed at "0", and phone, time zone
        // and device token are passed as null.
        final EntityUserInfo.Privacy privacy = post.userInfo.privacy;

        final String a_EndUserID = mUserToken.EndUserID;
        final String a_Token = mUserToken.Token;
        final String a_EmailAddress = privacy.id;
        final String a_EULA = "0";
        final String a_PhoneNumber = null;
        final String a_StateCode = privacy.stateAbbr;
        final String a_City = privacy.townCity;
        final String a_PostalCode = privacy.postalCode;
        final String a_TimeZone = null;
        final String a_DeviceToken = null;

        Call<Void> call;
        // America sends state code, city, state and postal code; every other flavor sends city,
        // country and age through mMyApi.
        if (MyFlavor.isAmericaDomain()) {
            call = myApi6Usa.setUserInfomation(a_Token
                    , a_EndUserID
                    , a_EmailAddress
                    , a_EULA
                    , a_PhoneNumber
                    , a_StateCode
                    , a_City
                    , privacy.state
                    , a_PostalCode
                    , a_TimeZone
                    , a_DeviceToken
            );
        }else{
            call = mMyApi.setUserInfomation(a_Token
                    , a_EndUserID
                    , a_EmailAddress
                    , a_EULA
                    , a_PhoneNumber
                    , a_City
                    , privacy.country
                    , privacy.age
                    , a_TimeZone
                    , a_DeviceToken);
        }

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                MyCloud.ResultSetUserInfo result = new MyCloud.ResultSetUserInfo();
                result.isSuccess = response.isSuccess();
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ResultSetUserInfo result = new MyCloud.ResultSetUserInfo();
                result.isSuccess = false;
                EventBusCloud.get().post(result);
            }
        });
    }

    //GET_URLMyINFOS
    @Subscribe
    public void onGetUrlMyInfos(final MyCloud.ApiGetUrlMyInfos.Post rx) {
        // Fetches the URL info list for the logged-in end user; the list is set only on a 2xx
        // answer.
        final String token = mUserToken.Token;
        final String endUserId = mUserToken.EndUserID;

        mMyApi.getURLMyInfos(token, endUserId).enqueue(new Callback<List<MyGson.UrlMyInfo>>() {
            @Override
            public void onResponse(Response<List<MyGson.UrlMyInfo>> response, Retrofit retrofit) {

                MyCloud.ApiGetUrlMyInfos.Result result = new MyCloud.ApiGetUrlMyInfos.Result();
                result.isSuccess = response.isSuccess();
                if (result.isSuccess) {
                    result.list = response.body();
                }
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                MyCloud.ApiGetUrlMyInfos.Result result = new MyCloud.ApiGetUrlMyInfos.Result();
                result.isSuccess = false;
                EventBusCloud.get().post(result);
            }
        });
    }

    //EuropaDealerLogin 1
    @Subscribe
    public void onEuropaDealerLogin(final CloudyInetGetAccessToken.Post post) {
        // First step of the vendor dealer login: an XML request body built by the caller is
        // exchanged for an access token. A null body posts a failure without sending anything.
        final RequestBody requestBody = post.xml.getRequestBody();
        if (requestBody == null) {
            CloudyInetGetAccessToken.Result result = new CloudyInetGetAccessToken.Result();
            result.isSuccess = false;
            EventBusCloud.get().post(result);
            return;
        }

        myApiInet.getAccessToken(requestBody).enqueue(new Callback<GsonInetAccessToken>() {
            @Override
            public void onResponse(Response<GsonInetAccessToken> response, Retrofit retrofit) {
                final CloudyInetGetAccessToken.Result result = new CloudyInetGetAccessToken.Result();
                result.isSuccess = false;
                if (response.isSuccess()) {
                    final GsonInetAccessToken gson = response.body();
                    if (gson != null) {
                        result.gson = gson;
                        // Success needs a non-empty accessToken, but the parsed object is attached
                        // either way so the caller can read its other fields.
                        result.isSuccess = !TextUtils.isEmpty(gson.accessToken);
                    }
                }
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                CloudyInetGetAccessToken.Result result = new CloudyInetGetAccessToken.Result();
                result.isSuccess = false;
                EventBusCloud.get().post(result);
            }
        });
    }

    //EuropaDealerLogin 2
    @Subscribe
    public void onEuropaDealerLogin(final CloudyInetGetDealerInfo.Post post) {
        // Second step, the dealer info request, which succeeds only when dealerNumber is
        // non-empty. No token is read here; the whole request body comes from the caller.
        final RequestBody requestBody = post.xml.getRequestBody();
        if (requestBody == null) {
            CloudyInetGetDealerInfo.Result result = new CloudyInetGetDealerInfo.Result();
            result.isSuccess = false;
            EventBusCloud.get().post(result);
            return;
        }

        myApiInet.getDealerInfo(requestBody).enqueue(new Callback<GsonInetDealerInfo>() {
            @Override
            public void onResponse(Response<GsonInetDealerInfo> response, Retrofit retrofit) {
                final CloudyInetGetDealerInfo.Result result = new CloudyInetGetDealerInfo.Result();
                result.isSuccess = false;
                if (response.isSuccess()) {
                    final GsonInetDealerInfo gson = response.body();
                    if (gson != null) {
                        result.gson = gson;
                        result.isSuccess = !TextUtils.isEmpty(gson.dealerNumber);
                    }
                }
                EventBusCloud.get().post(result);
            }

            @Override
            public void onFailure(Throwable t) {
                CloudyInetGetDealerInfo.Result result = new CloudyInetGetDealerInfo.Result();
                result.isSuccess = false;
                EventBusCloud.get().post(result);
            }
        });
    }

    /**
     * Constant switch; while true, logSys forwards to the debug log under this class's name.
     */
    private static final boolean IS_SYSTEM_LOG = true;
    private static void logSys(String log) {
        if (IS_SYSTEM_LOG) {
            UtilLogy.d(MyCloudService.class.getSimpleName(), log);
        }
    }

    /**
     * Posts to the Handler made in onCreate, so listener calls from worker threads run on the main
     * thread in posting order.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    private ListenerInfo mListenerInfo;
    private android.os.Handler mHandler;

    private Context getContext() {
        // The application context outlives the service and is what the worker threads use for
        // files and toasts.
        return this.getApplicationContext();
    }

    //ListenerInfo
    private ListenerInfo getListenerInfo() {
        // Built lazily with no-op listeners, so callbacks have a default before any setter runs.
        if (mListenerInfo == null) {
            mListenerInfo = new ListenerInfo();
        }
        return mListenerInfo;
    }
    public void setOnDownlodListener(OnDownlodListener l) {
        // Setters replace the listener in the shared holder. Running work reads the holder at each
        // callback, so it picks up the new listener.
        getListenerInfo().mOnDownlodListener = l;
    }
    public void setOnUploadLogListener(OnUploadLogListener l) {
        getListenerInfo().mOnUploadLogListener = l;
    }
    public void setOnRegisterUserInfoListener(OnRegisterUserInfoListener l) {
        getListenerInfo().mOnRegisterUserInfoListener = l;
    }
    /**
     * Holds one listener of each kind, each starting as an empty implementation.
     */
    private static class ListenerInfo {
        private OnDownlodListener mOnDownlodListener = new OnDownlodListener() {
            @Override
            public void onStartCheckDownload() {

            }

            @Override
            public void onCheckDownload(ArrayList<FileDistribute> undownloadFileArrayList) {

            }

            @Override
            public void pre(int max) {

            }

            @Override
            public void onProgressUpdate() {

            }

            @Override
            public void onError(String message, Exception e) {

            }

            @Override
            public void onDownloaded() {

            }
        };
        private OnUploadLogListener mOnUploadLogListener = new OnUploadLogListener() {
            @Override
            public void onInit() {

            }

            @Override
            public void onProgress(Integer... values) {

            }

            @Override
            public void onFinished() {

            }
        };
        private OnRegisterUserInfoListener mOnRegisterUserInfoListener = new OnRegisterUserInfoListener() {
            @Override
            public void onResult(int code) {
            }
        };
    }

    /**
     * Time stamp pattern for notices and robo-file uploads: 14 digits, year to second, in the
     * device's default time zone.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Writes both fields of the shared token; called at creation with saved data and by
     * onClearToken with empty strings.
     */
    public void setUserToken(String endUserId, String accessToken) {
        mUserToken.EndUserID = endUserId;
        mUserToken.Token = accessToken;
    }

    private static final boolean IS_LOG = false;
    private static final boolean IS_FILE_DELETE = true;


    /**
     * Result codes: 0 means success, and the negative values mark illegal input, a register limit
     * and an exception.
     */
    public interface OnRegisterUserInfoListener {
        int CODE_OK = 0;
        int CODE_ERR_ILLEGAL_VALUE = -1;
        int CODE_ERR_REGISTER_LIMIT = -2;
        int CODE_ERR_EXCEPTION = -3;
        void onResult(int resultCode);
    }
}
