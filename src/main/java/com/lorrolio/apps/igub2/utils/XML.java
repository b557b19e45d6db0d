/*
 * Sends every request this app makes to two web service addresses and turns each XML reply into
 * app objects. Each request method opens one HttpURLConnection wrapped by Firebase Performance,
 * sets headers through setConnection, writes a URL-encoded form body when it has parameters, and
 * streams the reply through a SAX reader into a handler made for that call. The handler's error
 * flag, message and timeout are copied into static fields that every XML instance shares, and
 * getError and getMessage read them, so each call overwrites the last. Most successful calls
 * return the handler's parsed data, while addUser and getUser write into the User singleton.
 * Failures store the message in User.message_error and return false, null or 0, and a debug host
 * stored under url_debug moves every request to another server.
 */
package com.lorrolio.apps.igub2.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lorrolio.apps.igub2.handlers.AddUserHandler;
import com.lorrolio.apps.igub2.handlers.AddViewHandler;
import com.lorrolio.apps.igub2.handlers.GenerateTestHandler;
import com.lorrolio.apps.igub2.handlers.GetAppHandler;
import com.lorrolio.apps.igub2.handlers.GetCountNewsHandler;
import com.lorrolio.apps.igub2.handlers.GetModulesHandler;
import com.lorrolio.apps.igub2.handlers.GetNewsHandler;
import com.lorrolio.apps.igub2.handlers.GetPaymentsHandler;
import com.lorrolio.apps.igub2.handlers.GetPlayModesHandler;
import com.lorrolio.apps.igub2.handlers.GetPushsHandler;
import com.lorrolio.apps.igub2.handlers.GetRankHandler;
import com.lorrolio.apps.igub2.handlers.GetTestHandler;
import com.lorrolio.apps.igub2.handlers.GetTestsHandler;
import com.lorrolio.apps.igub2.handlers.GetTopicsHandler;
import com.lorrolio.apps.igub2.handlers.GetTopicsPreHandler;
import com.lorrolio.apps.igub2.handlers.GetUserHandler;
import com.lorrolio.apps.igub2.handlers.SetAliasHandler;
import com.lorrolio.apps.igub2.handlers.SetAvatarHandler;
import com.lorrolio.apps.igub2.handlers.SetMailingHandler;
import com.lorrolio.apps.igub2.handlers.SetStealthModeHandler;
import com.lorrolio.apps.igub2.handlers.SetTestHandler;
import com.lorrolio.apps.igub2.objects.Classification;
import com.lorrolio.apps.igub2.objects.InfoApp;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.objects.Payment;
import com.lorrolio.apps.igub2.objects.PlayMode;
import com.lorrolio.apps.igub2.objects.Push;
import com.lorrolio.apps.igub2.objects.Results;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.User;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Every field is static, so separate instances share one set of outcome values: the error flag,
 * message and timeout left by the most recent call from any instance. The constructor resets only
 * error. Every request method does blocking network I/O, and Android throws
 * NetworkOnMainThreadException for that on the main thread, so callers must run these methods on a
 * background thread.
 */
public final class XML {

    /**
     * In milliseconds, as HttpURLConnection expects, and used for both the connect timeout and the
     * read timeout. A call can wait up to 30 seconds to connect and up to 30 seconds between
     * reads. When a timeout expires it surfaces as SocketTimeoutException, which is an IOException
     * and is caught by each request method.
     */
    private final static int con_out = 30000;

    /**
     * setConnection sends these fixed credentials as HTTP Basic authorization when its def flag is
     * true. They are joined as user:pass and then Base64 encoded on a single line.
     */
    private static final String AUTH_USER = "YOUR_AUTH_USER";
    private static final String AUTH_PASS = "YOUR_AUTH_PASS";

    /**
     * Production base addresses. getURL_BASE2 and getURL_BASE3 return these unless a debug host is
     * stored. Each request method decides which getter it calls, so moving an endpoint to the
     * other service means changing that call, not the path constant.
     */
    private static final String URL_BASE_2 = "https://service.example/webservice/WebService2.asmx";
    private static final String URL_BASE_3 = "https://service.example/webservice/WebService3.asmx";

    /**
     * Endpoint paths are appended to a base with no separator added. That is why each path starts
     * with a slash: the production base 3 plus /user_getUser gives
     * .../WebService3.asmx/user_getUser.
     */
    private static final String URL_GETUSER = "/user_getUser";
    private static final String URL_ADDUSER2 = "/user_addUser2";
    private static final String URL_GET_APP = "/app_getApp";
    private static final String URL_GETMODULES = "/module_getModules";
    private static final String URL_GET_TOPICS = "/topic_getTopics";
    private static final String URL_GET_TOPICS_PRE = "/topic_getTopicsPre";

    /**
     * The base for each of these paths is chosen in its method, not here. getPayments, getNews,
     * getPushs and both counters use base 3, while getPlayModes and addViewNews use base 2.
     */
    private static final String URL_GET_PAYMENTS = "/user_getPayments";
    private static final String URL_GET_PLAYMODES = "/playmode_getPlayModes";
    private static final String URL_GET_NEWS = "/news_getNews";
    private static final String URL_GET_PUSHS = "/push_getPushs";
    private static final String URL_GET_COUNT_NEWS = "/news_countNews";
    private static final String URL_GET_COUNT_PUSHS = "/push_countPushs";
    private static final String URL_NEWS_ADD_VIEW = "/news_addView";

    /**
     * getTests and getTest join both of these paths to base 2.
     */
    private static final String URL_GET_TESTS = "/test_getTests";
    private static final String URL_GET_TEST = "/test_getTest";

    /**
     * getClassificationByModuleInterval, generateTest and setTest join the first three paths to
     * base 2. The four user_ setting paths are joined to base 3 by setStealthMode, setMailingMode,
     * setAlias and setAvatar.
     */
    private static final String URL_GETCLASSIFICATION_BY_MODULE_INTERVAL = "/classification_getClassificationsByModuleInterval";
    private static final String URL_GENERATE_TEST = "/test_generateTest";
    private static final String URL_SETTEST2 = "/test_setTest2";
    private static final String URL_SETSTEALTH = "/user_setStealthMode";
    private static final String URL_SETMAILING = "/user_setMailingMode";
    private static final String URL_SETALIAS = "/user_setAlias";
    private static final String URL_SETAVATAR = "/user_setAvatar";

    /**
     * Holds the outcome of the most recent call, copied from that call's handler once parsing
     * finishes. The catch blocks set error to true but leave message and timeout at their previous
     * values, so after an exception getMessage can return text from an earlier call.
     */
    private static boolean error;
    private static String message;
    /**
     * Only logged and attached to the trace. No getter in this class returns it.
     */
    private static String timeout;

    private static final String TAG = "XML";

    /**
     * Reads url_debug from Paper's default book on every call and gets an empty string when the
     * key is absent. Storing or removing the value therefore takes effect on the very next
     * request, with no restart.
     */
    private static String getURL_BASE3() {

        String debugDomain = Paper.book().read("url_debug", "");

        if (TextUtils.isEmpty(debugDomain))
            return URL_BASE_3;

        else
            return "https://" + debugDomain + ".ngrok.io/WebService3.asmx";
    }

    /**
     * Does the same lookup with the same key as getURL_BASE3, so one stored debug host serves both
     * services. Only the trailing WebService2.asmx differs.
     */
    private static String getURL_BASE2() {

        String debugDomain = Paper.book().read("url_debug", "");

        if (TextUtils.isEmpty(debugDomain))
            return URL_BASE_2;

        else
            return "https://" + debugDomain + ".ngrok.io/WebService2.asmx";
    }

    /**
     * Clears only the shared error flag. message and timeout keep whatever the last call, from
     * this instance or another, left in them.
     */
    public XML() {

        error = false;
    }

    /**
     * Returns the shared static. It describes a given call only if no other call on any instance
     * ran after it.
     */
    public String getMessage() {

        return message;
    }

    /**
     * Methods that return 0, false or null on failure can also return those values as real
     * answers. This flag is how a caller tells them apart, read right after the call.
     */
    public boolean getError() {

        return error;
    }

    /**
     * Returns the token unchanged, so the caller must supply the whole Authorization header value,
     * including its scheme.
     */
    private String getAuthorization(String token) {

        return token;
    }

    /**
     * Builds an HTTP Basic value from the User singleton's user_id and key joined by a colon.
     * NO_WRAP keeps the Base64 on one line, as a header value requires. For user_id 42 and key k,
     * the text 42:k encodes to NDI6aw==, giving Basic NDI6aw==. getBytes uses the platform
     * charset, which is UTF-8 on Android.
     */
    private String getAuthorization() {

        return "Basic " + Base64.encodeToString((User.getInstance().user_id + ":" + User.getInstance().key).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Must run before anything that connects, such as getOutputStream or getInputStream. After the
     * connection opens, URLConnection throws IllegalStateException both for request-property
     * changes and for getRequestProperties. def chooses the fixed app credentials, otherwise the
     * token fills Authorization. Both branches set the same other headers, timeouts and flags.
     */
    private void setConnection(HttpURLConnection con, boolean def,
                               String token, String PushId) {

        con.setReadTimeout(con_out);
        con.setConnectTimeout(con_out);

        if (def) {

            // addRequestProperty appends a value rather than replacing one. Authorization ends up
            // with this single value only because the connection is new and nothing set that
            // header before.
            con.addRequestProperty("Authorization", "Basic " + Base64.encodeToString((AUTH_USER + ":" + AUTH_PASS).getBytes(), Base64.NO_WRAP));
            // Matches the body the callers build: key=value pairs joined by & and URL-encoded as
            // UTF-8.
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("charset", "UTF-8");

            con.setRequestProperty("AppName", "icorreos");
            // Every request sends PushId as a header. addUser, getPushs and getCountPushs also put
            // the same value into their form body.
            con.setRequestProperty("PushId", PushId);
            con.setRequestProperty("Type", "android");
            con.setRequestProperty("system", "android");

            // credentials are left out of the logged headers
            Map<String, List<String>> loggedProperties = new HashMap<>(con.getRequestProperties());
            loggedProperties.remove("Authorization");

            Log.e(TAG, "<--CONNECTION PARAMS-->");
            Log.e(TAG, loggedProperties.toString());

            // doOutput must be true before a caller can get the output stream for the form body.
            // It is set on every connection, including those for getUser and getApp, which write
            // no body.
            con.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply is handled as it is. A status of 400 or
            // above makes getInputStream throw an IOException, which each request method's catch
            // blocks handle.
            con.setInstanceFollowRedirects(false);
            // With caching off, every call goes to the server instead of reusing a stored
            // response.
            con.setUseCaches(false);

        } else {

            // The caller's token is used as the Authorization value with no change. This is the
            // only header that differs from the def branch.
            con.addRequestProperty("Authorization", getAuthorization(token));
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("charset", "UTF-8");

            con.setRequestProperty("AppName", "icorreos");
            con.setRequestProperty("PushId", PushId);
            con.setRequestProperty("Type", "android");
            con.setRequestProperty("system", "android");

            // credentials are left out of the logged headers
            Map<String, List<String>> loggedProperties = new HashMap<>(con.getRequestProperties());
            loggedProperties.remove("Authorization");

            Log.e(TAG, "<--CONNECTION PARAMS-->");
            Log.e(TAG, loggedProperties.toString());

            con.setDoOutput(true);
            con.setInstanceFollowRedirects(false);
            con.setUseCaches(false);
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA POST PARA AÑADIR UN USUARIO A LA BASE DE DATOS A PARTIR DE SUS DATOS PERSONALES
    */

    boolean addUser(String token, String PushId) {

        // Registers the User singleton's profile with the server using the fixed app credentials
        // instead of a token. On success it stores the returned key in User.key, which the no-arg
        // getAuthorization pairs with user_id. Returns true on success. It returns false both when
        // the server reports an error and when any caught exception occurs.
        try {

            // Each call creates a new trace named server_connection. Its attributes are added, and
            // the trace stopped, only on the path where parsing completes.
            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            // Joins base and path. %s ignores the locale, so Locale.getDefault only picks the
            // overload. The result is the chosen base 3 followed by /user_addUser2.
            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_ADDUSER2);

            // instrument wraps the connection so Firebase Performance also records it as network
            // traffic. The cast holds because an https URL gives an HttpsURLConnection, which is a
            // subclass of HttpURLConnection.
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            // true selects the fixed credentials, so token reaches setConnection but does not go
            // into Authorization.
            setConnection(urlConnection, true, token, PushId);

            // Set after the headers but before the output stream is opened. Once the stream is
            // opened the connection is made, and the method can no longer change.
            urlConnection.setRequestMethod("POST");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("user_id", User.getInstance().user_id);
            values.put("alias", User.getInstance().alias);
            values.put("email", User.getInstance().email);
            // A null avatar is replaced by a fixed default image address, so the avatar pair is
            // never the text null. Otherwise the Uri's string form is sent.
            values.put("avatar", (User.getInstance().avatar == null) ?
                    "https://service.example/cms/resources/images/avatar.png" :
                    User.getInstance().avatar.toString());
            values.put("mobile_uuid", User.getInstance().mobile_uuid);
            values.put("mobile_model", User.getInstance().mobile_model);
            values.put("app_version", User.getInstance().app_version);
            values.put("app_build", User.getInstance().app_build);
            values.put("system", User.getInstance().system);
            // Repeats the PushId header value as a body pair.
            values.put("push_id", PushId);

            Log.e(TAG, values.toString());

            // Form-encodes each pair as key=value and adds & before every pair except the first.
            // HashMap iteration order is unspecified, so pairs can come in any order. A null value
            // becomes the text null through String.valueOf. URLEncoder turns a space into + and
            // non-ASCII characters into UTF-8 percent escapes, so alias Ana Mª gives
            // alias=Ana+M%C2%AA.
            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            // After URLEncoder the text is pure ASCII, so UTF-8 here only fixes the byte form and
            // does not change any character.
            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            // Opening the output stream connects and sends the headers. getInputStream below
            // completes the request and blocks until the reply arrives or the read timeout
            // expires.
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            // Each call builds a new namespace-aware SAX parser, so the handler's element
            // callbacks get the namespace URI and the local name filled in.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            AddUserHandler adduserHandler = new AddUserHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(adduserHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // The outcome is copied into the shared statics before any branching, so getError and
            // getMessage describe this call even on the failure path.
            error = adduserHandler.getError();
            message = adduserHandler.getMessage();
            timeout = adduserHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            // Logs the reply headers and the request pairs, which include the email and the device
            // details.
            Log.e("addUser headers", urlConnection.getHeaderFields().toString());
            Log.e("addUser params", values.toString());

            // Runs only after parsing has read the whole input stream.
            urlConnection.disconnect();

            // Adds the url and the outcome to the trace. String.valueOf turns the flag into the
            // text true or false.
            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            // A server-reported error leaves User.key unchanged. Only the message is copied into
            // User.message_error.
            if (error) {

                User.getInstance().message_error = message;
                return false;

            } else {

                // The key is read from the handler only on success. After that, the no-arg
                // getAuthorization can build its Basic value from it.
                User.getInstance().key = adduserHandler.getKey();
                User.getInstance().message_error = message;
                return true;
            }

        } catch (ParserConfigurationException pce) {

            // Each catch block sets error and returns false, but it leaves message and
            // User.message_error as they were. newSAXParser is the only step here that throws
            // ParserConfigurationException.
            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return false;

        } catch (SAXException se) {

            // Covers malformed or truncated XML from the server, and any SAXException the handler
            // itself raises while parsing.
            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;

        } catch (IOException ioe) {

            // Covers connect and read timeouts, DNS failures, dropped connections and HTTP
            // statuses of 400 or above, which all surface as IOException from opening or reading
            // the streams.
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LOS PARÁMETROS DEL USUARIO DE UNA BASE DE DATOS
    */

    public boolean getUser(String token, String PushId) {

        // Reads the current user's profile with the caller's token and copies it field by field
        // into the User singleton. Returns true only after that copy. On a server error or
        // exception it returns false and leaves the singleton's profile fields untouched.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETUSER);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            // false means the token, not the fixed credentials, authenticates this request.
            setConnection(urlConnection, false, token, PushId);

            // No body is written, so getInputStream alone sends the request and waits for the
            // reply.
            urlConnection.setRequestMethod("GET");

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetUserHandler getUserHandler = new GetUserHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getUserHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome goes into the shared statics, as in every request method, before the branch
            // below.
            error = getUserHandler.getError();
            message = getUserHandler.getMessage();
            timeout = getUserHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            // Returns before any User field is touched, so a failed refresh keeps the previous
            // profile values.
            if (error) {

                User.getInstance().message_error = message;
                return false;

            } else {

                    // Each field is overwritten, not merged, so after a successful call the
                    // singleton holds exactly what the handler read from this reply.
                    User.getInstance().plus = getUserHandler.getPlus();
                User.getInstance().average_score = getUserHandler.getAverage_score();
                    User.getInstance().points = getUserHandler.getPoints();
                    User.getInstance().number_of_tests = getUserHandler.getNumber_of_tests();
                    User.getInstance().stealth = getUserHandler.getStealth();
                    User.getInstance().all = getUserHandler.getAll();
                    User.getInstance().mailing_accept = getUserHandler.getMailing_accept();
                    User.getInstance().alias = getUserHandler.getAlias();
                    // Avatar and face mask arrive as strings. null stays null, and anything else
                    // goes through Uri.parse, which does not validate its input, so a malformed
                    // string still produces a Uri object.
                    User.getInstance().avatar = getUserHandler.getAvatar() == null ? null : Uri.parse(getUserHandler.getAvatar());
                    User.getInstance().face_mask = getUserHandler.getFace_mask() == null ?
                            null : Uri.parse(getUserHandler.getFace_mask());

                // Logs the whole singleton after the update.
                Log.e(TAG, User.getInstance().toString());
                return true;
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return false;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LOS PARÁMETROS DE EL SERVIDOR

        UTILIZACIÓN:

            xml.getApp();
    */

    public InfoApp getApp() {

        // Reads app-wide settings with the fixed credentials and with no token or push id. Returns
        // the handler's InfoApp, or null on a server error or any caught exception. It is public,
        // unlike most request methods here.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_APP);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            // Passes null for both token and PushId. On the def branch the token is not used, and
            // PushId goes straight to setRequestProperty as the header value.
            setConnection(urlConnection, true, null, null);

            // No body follows, so the request carries only headers.
            urlConnection.setRequestMethod("GET");

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetAppHandler getAppHandler = new GetAppHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getAppHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            error = getAppHandler.getError();
            message = getAppHandler.getMessage();
            timeout = getAppHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            // On failure the caller gets null and the message also lands in User.message_error. A
            // null return can therefore be checked without calling getError.
            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's object as it is, so anything the handler could not fill
                // keeps the value the handler gives it.
                return getAppHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LOS MÓDULOS DE LA BASE DE DATOS
    */

    boolean getModules(String language,
                       String token, String PushId) {

        // Requests modules for one language with the caller's token and returns only whether it
        // worked. The method neither returns nor stores the handler's parsed content, so a caller
        // gets nothing beyond true or false.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GETMODULES);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, PushId);

            // The method is set to GET, yet the parameters below go into the request body rather
            // than the URL query.
            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // lng is the only pair, so the whole body is one pair, for example lng=es.
            values.put("lng", language);

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            // Opening this stream makes the connection with the headers set above. Writing the
            // single pair happens before the reply is requested.
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetModulesHandler getModulesHandler = new GetModulesHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getModulesHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Only this flag decides the return value. The method uses the handler's message for
            // User.message_error on failure and otherwise reads nothing else from the handler.
            error = getModulesHandler.getError();
            message = getModulesHandler.getMessage();
            timeout = getModulesHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return false;

            } else {

                return true;
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return false;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LOS TEMAS DE UN MÓDULO DE LA BASE DE DATOS
    */

    ArrayList<Topic> getTopics(String module_id,
                               String language,
                               String token, String pushId) {

        // Lists the topics of one module in one language from base 2. Returns the handler's list,
        // or null when the server reports an error or an exception is caught.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TOPICS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // There are two pairs, so HashMap order decides which comes first, for example
            // module=7&lng=es or lng=es&module=7. The receiving end must read them by name.
            values.put("module", module_id);
            values.put("lng", language);

            // Logs the pairs in map form before they are encoded.
            Log.e("PARAMS", values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetTopicsHandler getTopicsHandler = new GetTopicsHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getTopicsHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getTopicsHandler.getError();
            message = getTopicsHandler.getMessage();
            timeout = getTopicsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's list as built. Whether a module with no topics gives an
                // empty list or null depends on GetTopicsHandler.
                return getTopicsHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    ArrayList<Topic> getTopicsPre(String moduleId, String lang, String token, String pushId) {

        // Sends the same request as getTopics, with the same base, module and lng pairs, but to
        // the topic_getTopicsPre path and parsed by GetTopicsPreHandler. The two differ only in
        // endpoint and parser.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TOPICS_PRE);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // Parameter names match getTopics even though the argument names here are shorter.
            values.put("module", moduleId);
            values.put("lng", lang);

            Log.e("PARAMS", values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetTopicsPreHandler getTopicsPreHandler = new GetTopicsPreHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getTopicsPreHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getTopicsPreHandler.getError();
            message = getTopicsPreHandler.getMessage();
            timeout = getTopicsPreHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's list, or null only on the paths above.
                return getTopicsPreHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LOS PLANES DE PAGOS DE LA BASE DE DATOS
    */

    ArrayList<Payment> getPayments(String language, String token, String pushId) {

        // Fetches payment plans for a language from base 3, sending the single lng pair in the
        // body. Returns the handler's list, or null on any failure.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(),"%s%s",getURL_BASE3(), URL_GET_PAYMENTS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            // Token-based authorization, like every request method except addUser and getApp.
            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("lng", language);

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetPaymentsHandler getPaymentsHandler = new GetPaymentsHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getPaymentsHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getPaymentsHandler.getError();
            message = getPaymentsHandler.getMessage();
            timeout = getPaymentsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's list as built.
                return getPaymentsHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LAS FORMAS DE JUEGO DE LA BASE DE DATOS
    */

    ArrayList<PlayMode> getPlayModes(String language, String token, String pushId) {

        // Fetches play modes for a language from base 2, with the same one-pair body as
        // getPayments. Returns the handler's list, or null on failure.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_PLAYMODES);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("lng", language);

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetPlayModesHandler getPlayModesHandler = new GetPlayModesHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getPlayModesHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getPlayModesHandler.getError();
            message = getPlayModesHandler.getMessage();
            timeout = getPlayModesHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's list as built.
                return getPlayModesHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    ArrayList<New> getNews(String language, String token, String pushId) {

        // Fetches news items for a language from base 3, sending only the lng pair. Returns the
        // handler's list, or null on a server error or caught exception.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_NEWS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("lng", language);

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetNewsHandler getNewsHandler = new GetNewsHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getNewsHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getNewsHandler.getError();
            message = getNewsHandler.getMessage();
            timeout = getNewsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's list as built.
                return getNewsHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    ArrayList<Push> getPushs(String language, String token, String pushId) {

        // Fetches push messages for a language from base 3. pushId is sent both as the PushId
        // header and as the body pair named token. The token argument fills only the Authorization
        // header.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_PUSHS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("lng", language);
            // The body key is token but its value is the push id, so these two names must not be
            // swapped when changing the call.
            values.put("token", pushId);

            Log.e("PARAMS",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetPushsHandler getPushsHandler = new GetPushsHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getPushsHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getPushsHandler.getError();
            message = getPushsHandler.getMessage();
            timeout = getPushsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's list as built.
                return getPushsHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    int getCountNews(Long date, String token, String pushId) {

        // Counts news published since a moment given in epoch milliseconds. Returns the handler's
        // count, or 0 on any failure. 0 alone does not mean nothing is new, so callers that need
        // to know should check getError.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_COUNT_NEWS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // Converts milliseconds to whole seconds with integer division, truncating any
            // remainder, so 1234567 becomes 1234. date is a Long, so a null argument throws
            // NullPointerException on unboxing, and none of the catch blocks handle it.
            values.put("last_app_access", String.valueOf(date / 1000));

            Log.e("PARAMS", values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetCountNewsHandler getCountNewsHandler = new GetCountNewsHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getCountNewsHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getCountNewsHandler.getError();
            message = getCountNewsHandler.getMessage();
            timeout = getCountNewsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return 0;

            } else {

                // Returns the parsed count. Any caught exception returns 0 instead, with error
                // set.
                return getCountNewsHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return 0;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return 0;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return 0;
        }
    }

    int getCountPushs(Long date, String language, String token, String pushId) {

        // Counts push messages since date for a language and push id on base 3. Unlike
        // getCountNews, the date is sent as text produced by Utils.format_2, not as seconds.
        // Returns 0 on any failure.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_GET_COUNT_PUSHS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("lng", language);
            // The Long goes to Utils.format_2 as an object, and the resulting text is URL-encoded
            // like the other pairs.
            values.put("date", Utils.format_2.format(date));
            // As in getPushs, the push id travels under the body key token as well as in the
            // PushId header.
            values.put("token", pushId);

            Log.e("PARAMS",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetCountNewsHandler getCountNewsHandler = new GetCountNewsHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getCountNewsHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Uses the same handler type as getCountNews, so this reply is read the way that
            // handler reads a news count.
            error = getCountNewsHandler.getError();
            message = getCountNewsHandler.getMessage();
            timeout = getCountNewsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return 0;

            } else {

                // Returns the parsed count, or 0 on the failure paths.
                return getCountNewsHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return 0;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return 0;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return 0;
        }
    }

    int addViewNews(String newsId, String token, String pushId) {

        // Records a view of one news item with a POST to base 2, sending only its id. Returns the
        // handler's integer, or 0 on a server error or caught exception.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_NEWS_ADD_VIEW);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            // POST is set before the body stream is opened. Changing the method after that point
            // throws IllegalStateException.
            urlConnection.setRequestMethod("POST");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("id", newsId);

            Log.e("PARAMS",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            AddViewHandler addViewHandler = new AddViewHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(addViewHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = addViewHandler.getError();
            message = addViewHandler.getMessage();
            timeout = addViewHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return 0;

            } else {

                // Returns the handler's integer, so callers must read its meaning from
                // AddViewHandler.
                return addViewHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return 0;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return 0;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return 0;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LOS EXAMENES DE LA BASE DE DATOS
    */

    ArrayList<Test> getTests(String language, String token, String pushId) {

        // Lists tests for a language from base 2, sending the lng pair. Returns the handler's
        // list, or null on failure.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TESTS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("lng", language);

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetTestsHandler getTestsHandler = new GetTestsHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getTestsHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getTestsHandler.getError();
            message = getTestsHandler.getMessage();
            timeout = getTestsHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's list as built.
                return getTestsHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER INFORMACIÓN SOBRE UN EXAMEN DE LA BASE DE DATOS
    */

    Test getTest(String test_id, String language, String token, String pushId) {

        // Fetches one test by id in a language from base 2. Returns the handler's Test, or null on
        // a server error or caught exception.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GET_TEST);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // The id is sent as text as given. A null test_id becomes the text null, not a missing
            // pair.
            values.put("id", test_id);
            values.put("lng", language);

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetTestHandler getTestHandler = new GetTestHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getTestHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getTestHandler.getError();
            message = getTestHandler.getMessage();
            timeout = getTestHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's Test as built.
                return getTestHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA GET PARA OBTENER LA CLASIFICACIÓN DE UN MÓDULO EN UN INTERVALO
    */

    ArrayList<Classification> getClassificationByModuleInterval(String module_id,
                                                                String interval,
                                                                String token, String pushId) {

        // Fetches the ranking for a module over an interval from base 2, parsed by GetRankHandler.
        // Returns its list, or null on failure.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            // Log.e throws NullPointerException for a null message, so module_id and interval must
            // be non-null. That exception is not one of those caught below.
            Log.e("module", module_id);
            Log.e("interval", interval);

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GETCLASSIFICATION_BY_MODULE_INTERVAL);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // Two pairs in HashMap order, each sent as given.
            values.put("module", module_id);
            values.put("interval", interval);

            Log.e("PARAMS",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GetRankHandler getRankHandler = new GetRankHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(getRankHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = getRankHandler.getError();
            message = getRankHandler.getMessage();
            timeout = getRankHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the ranking list as built by GetRankHandler.
                return getRankHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    Test generateTest(String topic_id,
                      String playmode_id,
                      String number_of_questions,
                      String language,
                      String token, String pushId) {

        // Asks base 2 to build a test for a topic and play mode, with a requested number of
        // questions in a language. Every argument is a string and is sent as given, so the count
        // must already be text, for example 10. Returns the handler's Test, or null.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_GENERATE_TEST);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("GET");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // Four pairs in HashMap order. The keys topicid and playmodeid have no underscore,
            // while number_of_questions has them, and all are sent exactly as spelled here.
            values.put("topicid", topic_id);
            values.put("playmodeid", playmode_id);
            values.put("lng", language);
            values.put("number_of_questions", number_of_questions);

            Log.e("PARAMS",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            GenerateTestHandler generateTestHandler = new GenerateTestHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(generateTestHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = generateTestHandler.getError();
            message = generateTestHandler.getMessage();
            timeout = generateTestHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the generated Test as the handler built it.
                return generateTestHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    Results setTest(String topic_id,
                    String playmode_id,
                    String number_of_questions,
                    String total_time,
                    String spent_time,
                    String questions,
                    String language,
                    String token, String pushId) {

        // Submits a finished test with a POST to base 2: topic, play mode, question count, total
        // and spent time, the answers string and the language. Returns the Results the handler
        // parsed, or null on failure.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE2(), URL_SETTEST2);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("POST");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            values.put("topicid", topic_id);
            values.put("playmodeid", playmode_id);
            values.put("number_of_questions", number_of_questions);
            values.put("total_time", total_time);
            values.put("spent_time", spent_time);
            // The answers go as one string value and are URL-encoded like the rest, so any
            // separators inside it arrive as percent escapes and are decoded on the server side.
            values.put("questions", questions);
            values.put("lng", language);

            // Logs all seven pairs, answers included, before encoding.
            Log.e("XML",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            SetTestHandler setTestHandler = new SetTestHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(setTestHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = setTestHandler.getError();
            message = setTestHandler.getMessage();
            timeout = setTestHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return null;

            } else {

                // Returns the handler's Results as built.
                return setTestHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return null;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return null;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return null;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA POST PARA CAMBIAR EL MODO OCULTO DEL USUARIO
    */

    boolean setStealthMode(String mode, String token, String pushId) {

        // Posts a new stealth mode to base 3 and returns the handler's boolean. false also comes
        // back on any failure, so getError is what separates a failure from a false answer.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_SETSTEALTH);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("POST");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // mode is sent as text as given. This method does not update User.stealth, so the
            // singleton changes only when getUser next runs.
            values.put("mode", mode);

            Log.e("XML",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            SetStealthModeHandler setStealthModeHandler = new SetStealthModeHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(setStealthModeHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = setStealthModeHandler.getError();
            message = setStealthModeHandler.getMessage();
            timeout = setStealthModeHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return false;

            } else {

                // Returns the server's boolean, reachable only when the reply reported no error.
                return setStealthModeHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return false;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
    }

    /*
        DESCRIPCIÓN: LLAMADA POST PARA CAMBIAR EL MODO DE LAS NOTIFICACIONES TIPO MAILING
    */

    boolean setMailingMode(String mode, String token, String pushId) {

        // Works like setStealthMode but for the mailing setting, on base 3 with one mode pair.
        // User.mailing_accept is not changed here.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(), "%s%s", getURL_BASE3(), URL_SETMAILING);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("POST");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // mode is sent as text as given. A null value becomes the text null.
            values.put("mode", mode);

            Log.e("XML",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            SetMailingHandler setMailingHandler = new SetMailingHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(setMailingHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = setMailingHandler.getError();
            message = setMailingHandler.getMessage();
            timeout = setMailingHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return false;

            } else {

                // Returns the server's boolean, reachable only when the reply reported no error.
                return setMailingHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return false;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
    }

    boolean setAlias(String alias, String token, String pushId) {

        // Posts a new alias to base 3 and returns the handler's boolean, or false on failure.
        // User.alias is left as it was, so the singleton shows the new alias only after getUser
        // runs again.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(),"%s%s",getURL_BASE3(), URL_SETALIAS);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("POST");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // URL-encoded like every pair, so spaces and accents in an alias arrive as + and
            // percent escapes.
            values.put("alias", alias);

            Log.e("XML",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            SetAliasHandler setAliasHandler = new SetAliasHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(setAliasHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = setAliasHandler.getError();
            message = setAliasHandler.getMessage();
            timeout = setAliasHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return false;

            } else {

                // Returns the server's boolean, reachable only when the reply reported no error.
                return setAliasHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return false;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;

        } catch (IOException ioe) {

            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
    }

    boolean setAvatar(Uri uri, String token, String pushId) {

        // Posts the avatar address to base 3 and returns the handler's boolean, or false on
        // failure. User.avatar is not changed here.
        try {

            Trace myTrace = FirebasePerformance.getInstance().newTrace("server_connection");
            myTrace.start();

            String url = String.format(Locale.getDefault(),"%s%s",getURL_BASE3(), URL_SETAVATAR);

            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(url)).openConnection());

            setConnection(urlConnection, false, token, pushId);

            urlConnection.setRequestMethod("POST");

            // put the key and the value into a map

            HashMap<String, Object> values = new HashMap<>();

            // uri must be non-null. toString on null throws NullPointerException, which is not
            // among the caught exceptions. The full string form is sent, scheme included.
            values.put("avatar", uri.toString());

            Log.e("XML",values.toString());

            StringBuilder bodyBuilder = new StringBuilder();

            for(Map.Entry<String,Object> param : values.entrySet()) {

                if(bodyBuilder.length() != 0)bodyBuilder.append('&');
                bodyBuilder.append(URLEncoder.encode(param.getKey(),"UTF-8"));
                bodyBuilder.append('=');
                bodyBuilder.append(URLEncoder.encode(String.valueOf(param.getValue()),"UTF-8"));
            }

            byte[] bytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(bytes);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // get our handler

            SetAvatarHandler setAvatarHandler = new SetAvatarHandler();

            // set the handler as the document content handler for our
            // feed

            xr.setContentHandler(setAvatarHandler);

            // try to parse our feed

            xr.parse(new InputSource(urlConnection.getInputStream()));

            // Outcome copied into the shared statics for getError and getMessage.
            error = setAvatarHandler.getError();
            message = setAvatarHandler.getMessage();
            timeout = setAvatarHandler.getTimeout();

            Log.e("ERROR", ":" + error);
            Log.e("MESSAGE", ":" + message);
            Log.e("TIMEOUT", ":" + timeout);

            urlConnection.disconnect();

            myTrace.putAttribute("url", url);
            myTrace.putAttribute("error", String.valueOf(error));
            myTrace.putAttribute("message", message);
            myTrace.putAttribute("timeout", timeout);
            myTrace.stop();

            if (error) {

                User.getInstance().message_error = message;
                return false;

            } else {

                // Returns the server's boolean, reachable only when the reply reported no error.
                return setAvatarHandler.getData();
            }

        } catch (ParserConfigurationException pce) {

            Log.i("SAX XML", "sax parse error", pce);
            error = true;
            return false;

        } catch (SAXException se) {

            Log.i("SAX XML", "sax error", se);
            error = true;
            return false;

        } catch (IOException ioe) {

            // As in every request method, an IOException here covers timeouts, network loss and
            // HTTP error statuses. error is set, but message keeps its earlier value.
            Log.i("SAX XML", "sax parse io error", ioe);
            error = true;
            return false;
        }
    }
}
