/*
 * Manages one Socket.io connection for the app's API. It looks up the socket server through
 * HttpClient, connects, registers event callbacks and sends auth once a user is stored. Requests
 * (apiRequest, read, subscribe, deltaSubscribe, more, unsubscribe) are emitted as single-element
 * JSON arrays, mostly with ack callbacks. processResponse and the on* methods parse
 * acknowledgement and event payloads, then post small tasks to delayHandler so callbacks and
 * Workers run on the main looper. subscriptionListenerMap links subscription ids to Workers so
 * that pushed create, update and delete events reach the right Worker.
 */
package com.telvovia.android.sidebar.api;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

    /**
     * Package-visible so the helper callback classes log under the same tag.
     */
    static String TAG = "SidebarSocketClient";
    /**
     * Timeout handed to SocketIORequest only when a brand-new connection is opened, not on
     * reconnect.
     */
    private static final int SOCKET_TIMEOUT = 5000;
    private HttpClient httpClient;
    /**
     * Ensures auth is emitted at most once per socket; configClient clears it for every newly
     * installed SocketIOClient.
     */
    boolean authenticateSent;
    /**
     * Set by the two-argument startConnection; AuthAckRunnable reads it on the main thread, so it
     * can be null before the first connection.
     */
    SocketConnectionListener listener;
    /**
     * Fallback user agent, kept if the constructor can't read this package's version info.
     */
    private String userAgent = "sidebar-android/?";
    /**
     * Null until configClient installs a socket, and again after stopConnection; every emitting
     * method checks it first.
     */
    private SocketIOClient client;

    /**
     * Subscription id to Worker. subscribe and deltaSubscribe add entries before their connection
     * check, so entries exist even while offline; only unsubscribe removes them.
     */
    private Map<String, Worker> subscriptionListenerMap = new HashMap<>();
    /**
     * Every result and callback is posted here, so they run on the main thread in the order they
     * were posted.
     */
    Handler delayHandler = new Handler(Looper.getMainLooper());

    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Builds the user agent as "sidebar-android/<versionName> (<versionCode>)" from this app's
     * package info; e.g. versionName 2.1 and versionCode 40 give "sidebar-android/2.1 (40)".
     */
    public SocketClient(HttpClient httpClient) {
        super();
        this.httpClient = httpClient;
        Application app = Application.getInstance();
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();

        try {
            userAgent = "sidebar-android/" + pm.getPackageInfo(pkg, 0).versionName +
                    " (" + pm.getPackageInfo(pkg, 0).versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "couldn't get version info", e);
        }
    }

    /**
     * First connection step: asks the HTTP API for the socket server with port 443.
     * SocketUrlCallback then calls the two-argument overload with the resulting URL, or reports a
     * connect failure.
     */
    public void startConnection(SocketConnectionListener listener) {
       ApiCallback callback = new SocketUrlCallback(this, listener);

        httpClient.insecureAPI("socket/server", ImmutableMap.of("port", 443), callback);
    }

    /**
     * Second step: stores the listener, then either reuses the existing client (reconnecting only
     * if it is not connected) or opens a new socket.
     */
    void startConnection(SocketConnectionListener listener, String socketUrl) {
        this.listener = listener;

        // With an existing client no new socket is made, so socketUrl is ignored even if the
        // server changed.
        if (client != null) {
            Log.d(TAG, "startConnection with existing client, connected = " + client.isConnected());
            if (!client.isConnected()) {
                client.reconnect();
            }
        } else {
            Log.d(TAG, "connect to " + socketUrl);
            SocketIORequest ioSocketOptions = new SocketIORequest(socketUrl);
            ioSocketOptions.setTimeout(SOCKET_TIMEOUT);
            ioSocketOptions.setHeader("user-agent", userAgent);
            // The new socket is delivered to ConnectListener later; until then client stays null,
            // so requests made in between take the no-connection path.
            SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), ioSocketOptions, new ConnectListener(this));
        }
    }

    /**
     * Installs the socket and all of its callbacks, then tries auth. authenticateSent is cleared
     * first so that each new socket gets its own auth emit.
     */
    void configClient(SocketIOClient ioSocket) {
        Log.d(TAG, "configClient");
        this.client = ioSocket;
        authenticateSent = false;

        client.setJSONCallback(new JsonLogListener(this));
        client.setDisconnectCallback(new DisconnectListener(this));
        client.setErrorCallback(new ErrorLogListener(this));
        client.setStringCallback(new StringLogListener(this));
        client.setReconnectCallback(new ReconnectListener(this));
        client.setExceptionCallback(new ExceptionLogListener(this));

        // Server-pushed subscription events; the update and delete handlers forward the raw
        // payload to onUpdateEvent and onDeleteEvent.
        client.on("create", new CreateEventListener(this));
        client.on("update", new UpdateEventHandler(this));
        client.on("delete", new DeleteEventHandler(this));

        sendAuth();
    }

    /**
     * Re-runs sendAuth, which does nothing without a socket or a stored user, or once auth was
     * already sent on this socket.
     */
    public void authenticationAvailable() {
        sendAuth();
    }

    /**
     * Disconnects and drops the client, so the next startConnection builds a fresh socket instead
     * of reconnecting; the listener and subscription map are kept.
     */
    public void stopConnection() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    /**
     * Emits "auth" with [{"user": id, "accessToken": token}] only when a socket exists, no auth
     * was sent on it yet and a user is stored.
     */
    public void sendAuth() {
        if (client == null || authenticateSent) {
            return;
        }

        User user = AppConfig.getInstance().getUser();
        if (user == null) { // don't send the auth until the user exists
            return;
        }
        // The flag is set before emitting, so a failed or unacknowledged auth emit is not retried
        // until configClient installs a new socket.
        authenticateSent = true;

        ImmutableMap loginData = ImmutableMap.of("user", user.id, "accessToken", user.accessToken);
        JSONObject credJson = new JSONObject(loginData);
        JSONArray emitArray = new JSONArray();
        emitArray.put(credJson);
        Log.d(TAG, "socket.io.client sending auth");
        client.emit("auth", emitArray, new AuthAckHandler(this));
    }

    /* -------------- API Requests -------------------------- */

    public String apiRequest(String api, Map data, String counterCategory, int counterSerial,
                             FinishCallback finishCallback) {

        // Generates a random UUID call id, sends the request with it and returns it so the caller
        // can match the request to its result.
        String callId = UUID.randomUUID().toString();
        apiRequest(callId, api, data, counterCategory, counterSerial, finishCallback);
        return callId;
    }

    /**
     * When connected, sends [{"data": <dataString JSON>, "cuid", "cutk", "serialNumber"}] on
     * "apiRequest". Credentials are added only when a user exists, and serialNumber only when
     * counterCategory is non-null. With no connection, or if building the JSON throws, a non-null
     * callback is finished on the main thread with an ApiError.
     */
    public void apiRequest(String callId, String api, Map data, String counterCategory, int counterSerial,
                           FinishCallback finishCallback) {
        if (client != null && client.isConnected()) {
            // "data" carries a JSON string rather than an object, so the payload is
            // double-encoded; the same string goes to ResponseAckCallback for error reports.
            String dataJson = dataString(data, callId, api);

            JSONObject requestJson = new JSONObject();

            // The user is read for each request, so a login or logout between calls changes
            // whether cuid and cutk are sent.
            User user = AppConfig.getInstance().getUser();
            if (user != null) {
                Log.d(TAG, "apiRequest(path=" + api + ", callId=" + callId + ", cuid=" + user.id +
                    "): " + dataJson);
            } else {
                Log.d(TAG, "apiRequest(no cuid/cutk): " + dataJson);
            }

            try {
                requestJson.put("data", dataJson);
                if (user != null) {
                    requestJson.put("cuid", user.id);
                    requestJson.put("cutk", user.accessToken);
                }
                // E.g. category "msg" with serial 7 adds "serialNumber": {"category": "msg",
                // "serial": 7}.
                if (counterCategory != null) {
                    // 'serialNumber': {'serial': <serial>, 'category': <category>}
                    JSONObject serialNumber = new JSONObject();
                    serialNumber.put("category", counterCategory);
                    serialNumber.put("serial", counterSerial);
                    requestJson.put("serialNumber", serialNumber);
                }
            } catch (JSONException e) {
                Log.d(TAG, "invalid apiRequest data string");
                if (finishCallback != null) {
                    // Posting rather than calling directly keeps the callback asynchronous and on
                    // the main thread, the same as for a normal response.
                    delayHandler.post(new InvalidRequestRunnable(this, finishCallback));
                }
                return;
            }

            JSONArray emitArray = new JSONArray();
            emitArray.put(requestJson);

            try {
                if (finishCallback != null) {
                    client.emit("apiRequest", emitArray, new ResponseAckCallback(this, callId, dataJson, finishCallback));
                } else {
                    // Without a callback the request is emitted with no ack, so no response is
                    // ever processed for it.
                    client.emit("apiRequest", emitArray);
                }
            } catch (Exception e) {
                // Emit failures are only logged. The callback is not invoked in this case, and the
                // request is still tracked below.
                Log.d(TAG, "apiRequest emit exception", e);
            }
            trackAPI(api, data, callId);
        } else {
            if (finishCallback != null) {
                delayHandler.post(new NoConnectionRunnable(this, finishCallback));
            }
        }
    }

    /**
     * Serializes [{"api": api, "callId": callId, "content": data}] with Jackson. callId is omitted
     * when null and a null data becomes an empty map. E.g. api "user/get", callId "c1" and data
     * {id: 5} give a one-element array holding those three keys, with no fixed key order since it
     * is a HashMap. On a Jackson error it returns an empty string.
     */
    public String dataString(Map data, String callId, String api) {

        Map objMap = new HashMap();
        objMap.put("api", api);

        if (callId != null) {
            objMap.put("callId", callId);
        }
        if (data == null) {
            data = new HashMap();
        }
        objMap.put("content", data);

        try {
            return mapper.writeValueAsString(com.google.common.collect.ImmutableList.of(objMap));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "dataString JSON issue", e);
            return "";
        }
    }

    /**
     * Unwraps the ack for one apiRequest. If the JSON has a non-null member keyed by callId, that
     * member is the response; otherwise the whole JSON is. "result" may be an object or an array,
     * and is null if it is neither. A missing or false "success" counts as failure: the error is
     * posted to the callback and tracked as "apiError". On success the result is posted.
     */
    void processResponse(JSONObject json, String callId, String dataJson, FinishCallback finishCallback) {
        Log.d(TAG, "apiResponse(callID=" + callId + "): " + json.toString());

        JSONObject respObj;
        if (!json.isNull(callId)) {
            respObj = json.optJSONObject(callId);
        } else {
            respObj = json;
        }

        Object resultObj = respObj.optJSONObject("result");
        if (resultObj == null) {
            resultObj = respObj.optJSONArray("result");
        }

        boolean success = respObj.optBoolean("success", false);
        if (!success) {
            JSONObject errorJson = respObj.optJSONObject("error");
            ApiError error = new ApiError(errorJson);
            if (finishCallback != null) {
                delayHandler.post(new FinishWithErrorTask(this, finishCallback, error));
            }
            // the response was an error, track the error.
            TrackingHandler.getInstance().trackEvent("apiError",
                    ImmutableMap.of("request", dataJson,
                            "response", respObj.toString(),
                            "callId", callId,
                            "errorCode", error.code,
                            "errorMsg", error.message));
        } else if (finishCallback != null) {
            delayHandler.post(new FinishWithResultTask(this, finishCallback, resultObj));
        }
    }

    /**
     * Records each request with TrackingHandler under the api name, using the request data plus
     * callId and, when a user exists, cuid. Because these are put after wrapping data, they
     * overwrite any data entries with the same names.
     */
    private void trackAPI(String api, Map data, String callId) {
        try {
            JSONObject json;
            if (data != null) {
                json = new JSONObject(data);
            } else {
                json = new JSONObject();
            }
            json.put("callId", callId);
            User user = AppConfig.getInstance().getUser();
            if (user != null) {
                json.put("cuid", user.id);
            }
            TrackingHandler.getInstance().trackEvent(api, json);
        } catch (JSONException e) {
            Log.d(TAG, "invalid track JSON");
        }
    }

    /* -------------- Collection Operations ----------------- */

    public void read(JSONObject collection, int count, FinishCallback finishCallback) {
        // Emits "read" with [{"collection", "count"}] and passes the callback to ReadAckCallback.
        // When offline, a non-null callback gets the no-connection error and nothing is tracked.
        Log.d(TAG, "read, collection " + collection.toString());
        if (client == null || !client.isConnected()) {
            if (finishCallback != null) {
                delayHandler.post(new NoConnectionRunnable(this, finishCallback));
            }
            return;
        }

        JSONObject readJson = new JSONObject(
                ImmutableMap.of("collection", collection,
                        "count", count));

        JSONArray emitArray = new JSONArray();
        emitArray.put(readJson);
        client.emit("read", emitArray, new ReadAckCallback(this, collection, count, finishCallback));

        try {
            JSONObject json = new JSONObject();
            json.put("collection", collection);
            json.put("count", count);
            TrackingHandler.getInstance().trackEvent("read", json);
        } catch (JSONException e) {
            Log.d(TAG, "invalid subscribe JSON");
        }
    }

    /**
     * Registers the Worker under subscriptionId before the connection check, so the entry exists
     * even when this call can't emit. When connected, it emits "subscribe" with
     * [{"subscriptionId", "collection", "count"}] and hands the Worker to SubscribedAckCallback.
     */
    public void subscribe(Worker worker, JSONObject collection, String subscriptionId, int count) {
        Log.d(TAG, "subscribe, subscriptionId: " + subscriptionId + "; collection " + collection.toString());
        // A repeated id replaces the Worker registered before it.
        subscriptionListenerMap.put(subscriptionId, worker);

        if (client == null || !client.isConnected()) {
            return;
        }

        JSONObject subscribeJson = new JSONObject(
                ImmutableMap.of("subscriptionId", subscriptionId,
                      "collection", collection,
                      "count", count));

        JSONArray emitArray = new JSONArray();
        emitArray.put(subscribeJson);
        client.emit("subscribe", emitArray, new SubscribedAckCallback(this, worker));

        try {
            JSONObject json = new JSONObject();
            json.put("collection", collection);
            json.put("count", count);
            json.put("subscriptionId", subscriptionId);
            TrackingHandler.getInstance().trackEvent("subscribe", json);
        } catch (JSONException e) {
            Log.d(TAG, "invalid subscribe JSON");
        }
    }


    /**
     * Like subscribe, but emits "deltaSubscribe" with an optional "from" delta object and the
     * atOrAfterDelta value; the ack goes to DeltaSubscribedAckCallback with the Worker.
     */
    public void deltaSubscribe(Worker worker, JSONObject collection, String subscriptionId, JSONObject delta,
                               long atOrAfterDelta) {
        Log.d(TAG, "deltaSubscribe, subscriptionId: " + subscriptionId + "; collection " +
                collection.toString() + "; from: " + (delta == null ? "null" : delta) +
                "; atOrAfterDelta: " + atOrAfterDelta);
        subscriptionListenerMap.put(subscriptionId, worker);

        if (client == null || !client.isConnected()) {
            return;
        }

        JSONObject subscribeJson;
        // ImmutableMap.of rejects null values, so without a delta the "from" key is left out
        // entirely rather than sent as null.
        if (delta != null) {
            subscribeJson = new JSONObject(
                    ImmutableMap.of("subscriptionId", subscriptionId,
                      "collection", collection,
                      "from", delta,
                      "atOrAfterDelta", atOrAfterDelta));
        } else {
            subscribeJson = new JSONObject(
                    ImmutableMap.of("subscriptionId", subscriptionId,
                      "collection", collection,
                      "atOrAfterDelta", atOrAfterDelta));
        }

        JSONArray emitArray = new JSONArray();
        emitArray.put(subscribeJson);
        client.emit("deltaSubscribe", emitArray, new DeltaSubscribedAckCallback(this, worker));

        try {
            JSONObject json = new JSONObject();
            json.put("collection", collection);
            if (delta != null) {
                json.put("from", delta);
            }
            json.put("atOrAfterDelta", atOrAfterDelta);
            json.put("subscriptionId", subscriptionId);
            // Tracked under the same "subscribe" event name as plain subscriptions.
            TrackingHandler.getInstance().trackEvent("subscribe", json);
        } catch (JSONException e) {
            Log.d(TAG, "invalid track JSON");
        }
    }

    /**
     * Asks for more items of an existing subscription, starting from fromObject. Unlike subscribe
     * it leaves the Worker map alone. Offline it emits nothing and tells no one, yet it still
     * records a "more" tracking event.
     */
    public void more(Worker worker, String subscriptionId, JSONObject fromObject, int count) {
        Log.d(TAG, "more, subscriptionId: " + subscriptionId + "; from: " + fromObject.toString());
        if (client != null && client.isConnected()) {
            JSONObject moreJson = new JSONObject(
                    ImmutableMap.of("subscriptionId", subscriptionId,
                      "from", fromObject,
                      "count", count));

            JSONArray emitArray = new JSONArray();
            emitArray.put(moreJson);
            client.emit("more", emitArray, new MoreAckCallback(this, worker));
        }

        try {
            JSONObject json = new JSONObject();
            json.put("from", fromObject);
            json.put("count", count);
            json.put("subscriptionId", subscriptionId);
            TrackingHandler.getInstance().trackEvent("more", json);
        } catch (JSONException e) {
            Log.d(TAG, "invalid track JSON");
        }
    }

    /**
     * Removes the Worker first, so create, update and delete events still arriving for this id are
     * dropped by the on*Event methods. It emits "unsubscribe" whenever a client exists, even a
     * disconnected one, and tracks only in that case.
     */
    public void unsubscribe(String subscriptionId) {
        Log.d(TAG, "unsubscribe, subscriptionId " + subscriptionId);
        subscriptionListenerMap.remove(subscriptionId);

        if (client != null) {
            JSONObject unsubscribeJson = new JSONObject(
                    ImmutableMap.of("subscriptionId", subscriptionId));

            JSONArray emitArray = new JSONArray();
            emitArray.put(unsubscribeJson);
            client.emit("unsubscribe", emitArray, new UnsubscribeAckLogger(this, subscriptionId));

            try {
                JSONObject json = new JSONObject();
                json.put("subscriptionId", subscriptionId);
                TrackingHandler.getInstance().trackEvent("unsubscribe", json);
            } catch (JSONException e) {
                Log.d(TAG, "invalid track JSON");
            }
        }
    }

    /**
     * Parses a subscribe ack of the form [{success, error, result: [objects]}]. A malformed list
     * or first element is only logged, so the Worker hears nothing. A failure posts
     * SubscriptionFailureTask with the ApiError, and a missing result array posts
     * SubscribedEmptyTask. Otherwise the Worker turns each element into a SidebarObject and the
     * whole list is posted at once.
     */
    void onSubscribed(JSONArray ackData, Worker worker) {
        if (ackData == null || ackData.length() < 1) {
            Log.e(TAG, "invalid ack parameter list in onSubscribed");
            return;
        }

        JSONObject json = ackData.optJSONObject(0);
        if (json == null) {
            Log.e(TAG, "invalid first parameter in onSubscriber");
            return;
        }

        Log.d(TAG, "subscribed, " + json.toString());

        boolean success = json.optBoolean("success", false);

        JSONObject errorJson = json.optJSONObject("error");
        if (!success) {
            ApiError error = new ApiError(errorJson);
            delayHandler.post(new SubscriptionFailureTask(this, worker, error));
            return;
        }

        JSONArray resultsArray = json.optJSONArray("result");
        if (resultsArray == null) {
            Log.e(TAG, "no result in onSubscribe");
            delayHandler.post(new SubscribedEmptyTask(this, worker));
            return;
        }

        List subscribeList = worker.createList(resultsArray.length());

        // Non-object elements come back from optJSONObject as null and are passed to createObject
        // unchanged.
        for (int i = 0; i < resultsArray.length(); i++) {
            JSONObject obj = resultsArray.optJSONObject(i);
            SidebarObject item = worker.createObject(obj);
            subscribeList.add(item);
        }

        Log.d(TAG, "subscribe returned " + subscribeList.size() + " items");

        delayHandler.post(new SubscribedListTask(this, worker, subscribeList));
    }

    /**
     * Parses a deltaSubscribe ack of the form [{success, error, result: {update: [...], delete:
     * [{id}], currentDelta}}]. A failure posts SubscriptionErrorTask, a missing result posts
     * DeltaEmptyTask, and a missing update or delete array posts DeltaEmptyNotifyTask. Otherwise a
     * single DeltaListTask carries the built objects and the deleted ids together.
     */
    void onDeltaSubscribed(JSONArray ackData, Worker worker) {
        if (ackData == null || ackData.length() < 1) {
            Log.e(TAG, "invalid ack parameter list in onDeltaSubscribed");
            return;
        }

        JSONObject json = ackData.optJSONObject(0);
        if (json == null) {
            Log.e(TAG, "invalid first parameter in onDeltaSubscribed");
            return;
        }

        Log.d(TAG, "deltaSubscribed, " + json.toString());

        boolean success = json.optBoolean("success", false);
        JSONObject errorJson = json.optJSONObject("error");
        if (!success) {
            ApiError error = new ApiError(errorJson);
            delayHandler.post(new SubscriptionErrorTask(this, worker, error));
            return;
        }

        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            Log.e(TAG, "no result in onDeltaSubscribed");
            delayHandler.post(new DeltaEmptyTask(this, worker));
            return;
        }

        JSONArray updateArray = result.optJSONArray("update");
        JSONArray deleteArray = result.optJSONArray("delete");
        if (updateArray == null || deleteArray == null) {
            Log.e(TAG, "no update or delete in onDeltaSubscribed");
            delayHandler.post(new DeltaEmptyNotifyTask(this, worker));
            return;
        }

        // A missing currentDelta reads as 0, which the loop below takes as "leave each update's
        // delta as sent".
        long currentDelta = result.optLong("currentDelta", 0);

        // generate lists of updates and deletes
        List updateList = worker.createList(updateArray.length());
        for (int i = 0; i < updateArray.length(); i++) {
            JSONObject update = updateArray.optJSONObject(i);
            // Non-object updates are skipped, so updateList can be shorter than updateArray.
            if (update != null) {

                // set the current delta on each updated item.
                if (currentDelta != 0) {
                    try {
                        update.put("delta", currentDelta);
                    } catch (JSONException e) {
                        Log.e(TAG, "unable to set delta in update", e);
                    }
                }

                SidebarObject obj = worker.createObject(update);
                updateList.add(obj);
            }
        }

        List deleteList = worker.createList(deleteArray.length());
        for (int i = 0; i < deleteArray.length(); i++) {
            JSONObject deleteObj = deleteArray.optJSONObject(i);
            String id = deleteObj.optString("id");
            deleteList.add(id); // just pass the ID
        }

        Log.d(TAG, "deltaSubscribe returned " + updateList.size() + " updates; and " +
                deleteList.size() + " deletes");
        delayHandler.post(new DeltaListTask(this, worker, updateList, deleteList));
    }

    /**
     * Parses a more ack. Unlike onSubscribed, every failure still posts a task to the Worker: a
     * malformed list, a non-object first element, a missing result array and success false each
     * post a different empty task. The checks run in that order, so the result array is checked
     * before success.
     */
    void onMore(JSONArray ackData, Worker worker) {
        if (ackData == null || ackData.length() < 1) {
            Log.e(TAG, "invalid ack parameter list in onMore");
            delayHandler.post(new MoreEmptyTask(this, worker));
            return;
        }

        JSONObject json = ackData.optJSONObject(0);
        if (json == null) {
            Log.e(TAG, "invalid first parameter in onMore");
            delayHandler.post(new MoreEmptyRefreshTask(this, worker));
            return;
        }

        Log.d(TAG, "onMore, " + json.toString());

        JSONArray resultArray = json.optJSONArray("result");
        if (resultArray == null) {
            Log.e(TAG, "no result in onMore");
            delayHandler.post(new MoreEmptyNotifyTask(this, worker));
            return;
        }

        boolean success = json.optBoolean("success", false);
        if (!success) {
            Log.e(TAG, "more failed");
            delayHandler.post(new MoreEmptyLoadTask(this, worker));
            return;
        }

        List moreList = worker.createList(resultArray.length());

        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject obj = resultArray.optJSONObject(i);

            SidebarObject item = worker.createObject(obj);
            moreList.add(item);
        }

        delayHandler.post(new MoreListTask(this, worker, moreList));
    }

    /**
     * Parses a read ack and finishes the callback on the main thread. A malformed list, a
     * non-object first element and a missing result array each post a different empty-result task.
     * success false posts ErrorResultTask when a callback exists and tracks "readError". Otherwise
     * the raw result array is posted and, unlike subscribe, is not turned into SidebarObjects.
     */
    void onRead(JSONArray ackData, JSONObject collection, int count, FinishCallback finishCallback) {

        if (ackData == null || ackData.length() < 1) {
            Log.e(TAG, "invalid ack parameter list in onRead");
            delayHandler.post(new EmptyResultTask(this, finishCallback));
            return;
        }

        JSONObject json = ackData.optJSONObject(0);
        if (json == null) {
            Log.e(TAG, "invalid first parameter in onRead");
            delayHandler.post(new EmptyResultNotifyTask(this, finishCallback));
            return;
        }

        Log.d(TAG, "onRead, " + json.toString());

        JSONArray resultArray = json.optJSONArray("result");
        if (resultArray == null) {
            Log.e(TAG, "no result in onRead");
            delayHandler.post(new EmptyResultRefreshTask(this, finishCallback));
            return;
        }

        boolean success = json.optBoolean("success", false);
        if (!success) {
            Log.e(TAG, "read failed");

            // response is an error; track it
            JSONObject errorJson = json.optJSONObject("error");
            ApiError error = new ApiError(errorJson);

            if (finishCallback != null) {
                delayHandler.post(new ErrorResultTask(this, finishCallback, error));
            }
            TrackingHandler.getInstance().trackEvent("readError",
                    ImmutableMap.of("collection", collection.toString(),
                            "count", count,
                            "response", json.toString(),
                            "errorCode", error.code,
                            "errorMsg", error.message));
            return;
        }

        delayHandler.post(new ArrayResultTask(this, finishCallback, resultArray));
    }

    /* -------------- Subscription Events ------------------- */

    void onCreateEvent(JSONArray eventData) {
        // Handles a pushed create event of the form [{subscriptionId, object}]. The Worker
        // registered for that id builds the object, which is posted as SubscriptionCreateTask.
        // Events for ids with no registered Worker, e.g. after unsubscribe, are dropped.
        Log.d(TAG, "onCreateEvent, " + eventData.toString());
        if (eventData.length() < 1) {
            Log.e(TAG, "invalid event parameter list in onCreateEvent");
            return;
        }

        JSONObject json = eventData.optJSONObject(0);
        if (json == null) {
            Log.e(TAG, "invalid first parameter in onCreateEvent");
            return;
        }

        String subscriptionId = json.optString("subscriptionId");
        if (subscriptionId == null) {
            Log.e(TAG, "no subscription ID in onCreateEvent");
            return;
        }

        Worker worker = subscriptionListenerMap.get(subscriptionId);
        if (worker == null) {
            Log.d(TAG, "no subscription listener in onCreateEvent");
            return; // not what is currently subscribed
        }

        JSONObject objectJson = json.optJSONObject("object");
        if (objectJson == null) {
            Log.e(TAG, "no object in onCreateEvent");
            return;
        }

        SidebarObject item = worker.createObject(objectJson);
        delayHandler.post(new SubscriptionCreateTask(this, worker, item));
    }

    /**
     * Same flow as onCreateEvent, except that the rebuilt object is posted as
     * SubscriptionUpdateTask.
     */
    void onUpdateEvent(JSONArray eventData) {
        Log.d(TAG, "onUpdateEvent, " + eventData.toString());
        if (eventData.length() < 1) {
            Log.e(TAG, "invalid event parameter list in onUpdateEvent");
            return;
        }

        JSONObject json = eventData.optJSONObject(0);
        if (json == null) {
            Log.e(TAG, "invalid first parameter in onUpdateEvent");
            return;
        }

        String subscriptionId = json.optString("subscriptionId");
        if (subscriptionId == null) {
            Log.e(TAG, "no subscription ID in onUpdateEvent");
            return;
        }

        Worker worker = subscriptionListenerMap.get(subscriptionId);
        if (worker == null) {
            Log.d(TAG, "no subscription listener in onUpdateEvent");
            return; // not what is currently subscribed
        }

        JSONObject objectJson = json.optJSONObject("object");
        if (objectJson == null) {
            Log.e(TAG, "no object in onUpdateEvent");
            return;
        }

        SidebarObject item = worker.createObject(objectJson);
        delayHandler.post(new SubscriptionUpdateTask(this, worker, item));
    }

    /**
     * Same Worker lookup as the other events, but only the "id" string is read and posted with the
     * Worker as SubscriptionDeleteTask; no object is built.
     */
    void onDeleteEvent(JSONArray eventData) {
        Log.d(TAG, "onDeleteEvent, " + eventData.toString());
        if (eventData.length() < 1) {
            Log.e(TAG, "invalid event parameter list in onDeleteEvent");
            return;
        }

        JSONObject json = eventData.optJSONObject(0);
        if (json == null) {
            Log.e(TAG, "invalid first parameter in onDeleteEvent");
            return;
        }

        String subscriptionId = json.optString("subscriptionId");
        if (subscriptionId == null) {
            Log.e(TAG, "no subscription ID in onDeleteEvent");
            return;
        }

        Worker worker = subscriptionListenerMap.get(subscriptionId);
        if (worker == null) {
            Log.d(TAG, "no subscription listener in onDeleteEvent");
            return; // not what is currently subscribed
        }

        String itemId = json.optString("id");
        if (itemId == null) {
            Log.e(TAG, "no id in onDeleteEvent");
            return;
        }

        delayHandler.post(new SubscriptionDeleteTask(this, worker, itemId));
    }

}
