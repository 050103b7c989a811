package com.telvovia.android.sidebar.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.Application;
import com.telvovia.android.sidebar.api.request.Filter;
import com.telvovia.android.sidebar.api.request.FilterGroupList;
import com.telvovia.android.sidebar.api.request.FilterGroupMessageList;
import com.telvovia.android.sidebar.api.request.FilterOrganizationUserList;
import com.telvovia.android.sidebar.api.sync.OrganizationUserSync;
import com.telvovia.android.sidebar.api.sync.Worker;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageImage;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.SidebarObject;
import com.telvovia.android.sidebar.util.ImagePicker;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Sidebar API client.
 */

public class SyncClient {

    // singleton client object
    private static SyncClient instance = null;

    // one-time socket client work
    Handler delayHandler = new Handler(Looper.getMainLooper());
    ConnectionListener callBack;
    ObjectCache cache = new ObjectCache();
    private HttpClient httpClient;
    private SocketClient socketClient;
    private OrganizationUserSync userOrganizationMembershipWorker;

    private int userCount = 0;              // count of active users of this client

    // socket connection, authentication, connection failure management settings
    private static final long SOCKET_CONNECT_RETRY_TIME = 5000L;
    private static final int DISCONNECT_LIMIT = 5;
    boolean socketStarting = false;         // waiting for a connection
    private boolean socketConnected = false; // socket.io client is connected
    boolean socketRunning = false;          // socket.io client is transferring data to the server
    private boolean socketRetrying = false; // waiting to retry a socket connection
    private int disconnectCount = 0;        // count successive disconnects without reconnect

    // keep holders of requests for objects
    private boolean holdersUp = false;

    // keep queues of work waiting for connection to be established
    // queue for specifically not authenticating;
    // queue for need to authenticate
    private Deque nowQueueNoAuthentication = new ArrayDeque<Worker>();
    private Deque nowQueue = new ArrayDeque<Worker>();

    // worker objects currently in progress
    private Deque inProgressQueue = new ArrayDeque<Worker>();

    // keep track of "Worker" objects so they can respond to new users of the client
    List workers = new ArrayList<Worker>();

    // create queue
    private static final String CREATE_QUEUE_NAME = "create";

    static final long CREATE_QUEUE_RETRY_DELAY = 10000L;
    private static final long INTER_MESSAGE_DELAY = 1500L;
    private static final long UPLOAD_IMAGE_RETRY_DELAY = 10000L;

    List createQueue = new ArrayList<SidebarObject>();

    SidebarObject currentQueueObject = null;
    int activeQueueCount = 0;

    // delay on socket.io stop
    private static final long STOP_DELAY = 2000L;

    // keep track of what requests have holders so multiple requests for the same thing
    // can be serviced from the same request's result
    Map holders = new HashMap<>();

    // counts pending network requests
    private static RequestCounter idler = new RequestCounter();

    /**
     * Returns null until makeInstance has run; callers must not assume an instance exists.
     */
    public static SyncClient getInstance() {
        return instance;
    }

    /**
     * Each call replaces the singleton with a fresh client, so any earlier instance and its queues
     * and holders are abandoned.
     */
    public static SyncClient makeInstance(Context context) {
        instance = new SyncClient();
        instance.startClient(context);
        return instance;
    }

    private void startClient(Context context) {

        httpClient = new HttpClient(context);
        socketClient = new SocketClient(httpClient);
    }

    // notification of a change on the account that switched organizations
    public void onOrganizationChanged() {

        // Runs only once per client; later organization changes do not rebuild the holders or
        // restart the create queue.
        if (!holdersUp) {

            Organization organization = AppConfig.getInstance().getOrganization();
            if (organization != null) {

                Log.d(TAG, "organization changed id " + organization.id);

                // Set before the holders are created so a re-entrant call from a worker cannot
                // build a second set.
                holdersUp = true;

                startCreateQueue();

                // create groups list loader. set it in AppConfig so it can be picked up
                Worker worker = holdSubscription(new FilterGroupList(), true);
                // Persistent holders survive the disconnect sweep that drops holders with no
                // listeners.
                AppConfig.getInstance().setGroupWorker(worker);

                // organization user list loader. create the worker so it can be available
                holdSubscription(new FilterOrganizationUserList(organization.id), true);

                // hold the group message list subscription
                holdSubscription(new FilterGroupMessageList(Message.TYPE_TASK, AppConfig.FETCH_SIZE), true);

            }
        }
    }

    public Handler getDelayHandler() {
        return delayHandler;
    }

    public ObjectCache getCache() {
        return cache;
    }

    public SocketClient getSocketClient() {
        return socketClient;
    }

    public Member getUser(String userId) {

        // Lazily reuses the same persistent holder, since holdSubscription returns the existing
        // worker for an equal filter.
        if (userOrganizationMembershipWorker == null) {

            Organization organization = AppConfig.getInstance().getOrganization();
            if (organization == null) {
                // Returns null when no organization is set, so callers must handle a missing user.
                Log.e(TAG, "user database not ready when requested for user ID " + userId);
                return null;
            }
            userOrganizationMembershipWorker =
                    (OrganizationUserSync)holdSubscription(
                            new FilterOrganizationUserList(organization.id), true);
        }

        return userOrganizationMembershipWorker.getUser(userId);
    }

    public void setCallBack(ConnectionListener callBack) {
        this.callBack = callBack;
    }

    // authentication token is now available, start waiting workers
    public void authenticationAvailable() {
        socketClient.authenticationAvailable();
    }

    // a client user starts using this client
    public void addUser() {

        // Only the transition from zero to one user starts the socket; further users just add to
        // the count.
        userCount++;

        if (userCount == 1) {
            startSocket();
        }
    }

    // a client user goes away
    public void removeUser() {

        userCount--;

        // Only reaching exactly zero schedules a stop; an unbalanced extra removeUser drives the
        // count negative and skips it.
        if (userCount == 0) {
            delayedStop();
        }
    }

    final void delayedStop() {

        // Rechecked when the delayed task fires, so a user added during the delay keeps the socket
        // running.
        if (userCount <= 0) {

            // don't stop the socket.io client if there are requests pending
            if (!idler.isIdleNow()) {
                // Polls every STOP_DELAY (2 s) until the idler reports no pending requests, then
                // stops.
                delayHandler.postDelayed(new DelayedStopTask(this), STOP_DELAY);
            } else {
                stopSocket();
            }
        }
    }

    private void startSocket() {

        // Guards against a second connection attempt while one is starting or already
        // authenticated.
        if (!socketStarting && !socketRunning) {

            Log.d(TAG, "startSocket");
            socketStarting = true;

            startSocketConnection();
        }
    }

    final void startSocketConnection() {

        // A fresh connection begins with no counted disconnects.
        disconnectCount = 0;

        socketClient.startConnection(new SocketEventForwarder(this));
    }

    private void stopSocket() {

        // Clearing all three flags lets a later startSocket begin again.
        if (socketRunning || socketStarting) {

            Log.d(TAG, "stopSocket");

            socketRunning = false;
            socketStarting = false;
            socketConnected = false;

            socketClient.stopConnection();
        }
    }

    final void socketConnectFailed() {

        Log.d(TAG, "Socket.io onConnectFailed");

        // Workers are told once per failure run; repeated failures while retrying do not notify
        // them again.
        if (!socketRetrying) {

            // tell dynamically updating workers that the connect failed
            for (Worker worker : (List<Worker>)workers) {
                if (worker.doesDynamicUpdate()) {
                    worker.onSocketConnectFailed(
                            new ApiError(ApiError.UN_KNOWN, "Socket.io connect failed"));
                }
            }
        }

        // While retrying, queueNowWorker and trySubscribeWorker fail new work at once instead of
        // queueing it.
        socketRetrying = true;
        delayHandler.postDelayed(new SocketStartTask(this), SOCKET_CONNECT_RETRY_TIME);

        // fail the work waiting for a connection
        ApiError apiError = new ApiError(ApiError.UN_KNOWN, "Socket.io connect failed");
        // Queued work is failed on every failed attempt, not held for the retry.
        while (!nowQueueNoAuthentication.isEmpty()) {
            ((Worker)nowQueueNoAuthentication.remove()).failNowWork(apiError);
        }
        while (!nowQueue.isEmpty()) {
            ((Worker)nowQueue.remove()).failNowWork(apiError);
        }
    }

    final void socketConnected() {

        Log.d(TAG, "Socket.io onConnect");

        // Connected but not yet authenticated, so only work that needs no authentication may run.
        socketConnected = true;

        // update serial positions of queued objects
        resetQueuedObjectSerials();

        // run the waiting work that doesn't need authentication
        while (!nowQueueNoAuthentication.isEmpty()) {

            Worker worker = (Worker)nowQueueNoAuthentication.remove();

            worker.doNowWork(socketClient);
        }
    }

    final void socketAuthenticated() {

        Log.d(TAG, "Socket.io onAuthenticated");

        // now authenticated, other requests can go
        socketRunning = true;
        socketStarting = false;
        socketRetrying = false;

        // the notification token can now be sent
        AppConfig.getInstance().networkIsReadyToSendNotificationToken();

        // service the queue that requires authentication
        while (!nowQueue.isEmpty()) {

            // The authenticated queue is drained before listeners restart, so one-off requests go
            // out first.
            Worker worker = (Worker)nowQueue.remove();
            worker.doNowWork(socketClient);
        }

        // restart the listeners of dynamically updating workers
        for (Worker worker : (List<Worker>)workers) {

            if (worker.doesDynamicUpdate()) {

                // A null incubator restarts an existing listener rather than seeding it with a
                // starting list.
                worker.startListener(null);
            }
        }
    }

    final void socketDisconnected() {

        // A disconnect counts as a network error if the socket had been running or earlier
        // disconnects were already counted; a disconnect before first authentication is not
        // counted.
        boolean networkError = socketRunning || disconnectCount > 0;

        socketRunning = false;
        socketConnected = false;

        Log.d(TAG, "Socket.io onDisconnect");

        // let listeners know there's a data outage
        for (Worker worker : (List<Worker>)workers) {
            if (worker.doesDynamicUpdate()) {

                worker.pauseListener(new ApiError(ApiError.UN_KNOWN, "Socket.io disconnect"));
            }
        }

        // fail the work in progress
        while (!inProgressQueue.isEmpty()) {
            ((Worker)inProgressQueue.remove()).failNowWork(
                    new ApiError(ApiError.UN_KNOWN, "Socket.io disconnected"));
        }

        // drop non-persistent holders without listeners; collect them first so the
        // key set isn't changed while iterating over it
        List toDrop = new ArrayList<Filter>();
        // Collecting keys first avoids a ConcurrentModificationException from removing entries of
        // the HashMap during iteration.
        for (Filter filter : (Set<Filter>)holders.keySet()) {
            ListenerDispatcher dispatcher = (ListenerDispatcher)holders.get(filter);
            if (!dispatcher.isPersistent() && dispatcher.hasNoListeners()) {
                stopListening(dispatcher);
                toDrop.add(filter);
            }
        }
        for (Filter filter : (List<Filter>)toDrop) {
            holders.remove(filter);
        }

        // restart the socket after too many successive disconnects
        if (networkError) {

            disconnectCount++;
            // After more than DISCONNECT_LIMIT successive disconnects, that is the sixth, the
            // connection is torn down and rebuilt from scratch.
            if (disconnectCount > DISCONNECT_LIMIT) {
                Log.d(TAG, "disconnect reset");
                socketConnected = false;
                socketClient.stopConnection();
                // socketStarting is still true from the first start unless authentication cleared
                // it, in which case this begins a new attempt.
                startSocket();
            }
        }
    }

    final void socketReconnected() {

        Log.d(TAG, "Socket.io onReconnect");

        socketConnected = true;
        disconnectCount = 0;

        // update serial positions of queued objects
        resetQueuedObjectSerials();

        // service the waiting work that doesn't need authentication
        while (!nowQueueNoAuthentication.isEmpty()) {

            Worker worker = (Worker)nowQueueNoAuthentication.remove();

            worker.doNowWork(socketClient);
        }
    }

    public void queueNowWorker(Worker worker) {

        // Order matters: an authenticated socket runs anything, a merely connected one only
        // unauthenticated work, and a retrying one fails it.
        if (socketRunning) {
            worker.doNowWork(socketClient);
        } else if (socketConnected && !worker.needsAuthentication()) {
            worker.doNowWork(socketClient);
        } else if (socketRetrying) {
            worker.failNowWork(new ApiError(ApiError.UN_KNOWN, "Socket.io not available"));
        } else {
            // Work arriving while the socket is still starting waits in the queue matching its
            // authentication need.
            if (!worker.needsAuthentication()) {
                nowQueueNoAuthentication.add(worker);
            } else {
                nowQueue.add(worker);
            }
        }
    }

    // track in process requests so they can be failed on a socket disconnect
    public void inProgressWorker(Worker worker) {
        inProgressQueue.add(worker);
    }

    public void outOfProgressWorker(Worker worker) {
        inProgressQueue.remove(worker);
    }

    public void trySubscribeWorker(Worker worker) {
        // When neither running nor retrying, nothing is done; the subscription is picked up later
        // by startListener after authentication.
        if (this.socketRunning) {
            worker.doSubscribe(socketClient);
        } else if (socketRetrying) {
            worker.failSubscribe(new ApiError(ApiError.UN_KNOWN, "Socket.io not available"));
        }
    }

    public void getNow(Filter filter, ObjectCallback callback) {

        Worker worker = Worker.makeWorker(filter, this, callback);

        worker.getObjectNow();
    }

    public void getNow(Filter filter, ListCallback callback) {

        Worker worker = Worker.makeWorker(filter, this, callback);

        worker.getObjectsNow();
    }

    // the worker is chosen by the class of the object
    public void createNow(SidebarObject object, ObjectCallback callback) {
        Worker worker = Worker.makeWorker(object.getClass(), this, callback);
        worker.createNow(object);
    }

    public void createNow(List objects, ListCallback callback) {
        // Empty lists are ignored and the callback is never called; the worker type comes from the
        // first element.
        if (!objects.isEmpty()) {
            Worker worker = Worker.makeWorker(objects.get(0).getClass(), this, callback);
            worker.createNow(objects);
        }
    }

    public void createNow(List objects, NoResultCallback callback) {
        if (!objects.isEmpty()) {
            Worker worker = Worker.makeWorker(objects.get(0).getClass(), this, callback);
            worker.createNow(objects);
        }
    }

    public void updateNow(SidebarObject object, ObjectCallback callback) {
        Worker worker = Worker.makeWorker(object.getClass(), this, callback);
        worker.updateNow(object);
    }

    public void updateNow(SidebarObject object, NoResultCallback callback) {
        Worker worker = Worker.makeWorker(object.getClass(), this, callback);
        worker.updateNow(object);
    }

    public void updateNow(List objects, ListCallback callback) {
        if (!objects.isEmpty()) {
            Worker worker = Worker.makeWorker(((SidebarObject)objects.get(0)).getClass(), this, callback);
            worker.updateNow(objects);
        }
    }

    public void deleteNow(SidebarObject object, NoResultCallback callback) {
        Worker worker = Worker.makeWorker(object.getClass(), this, callback);
        worker.deleteNow(object);
    }

    public void deleteNow(List objects, NoResultCallback callback) {
        if (!objects.isEmpty()) {
            Worker worker = Worker.makeWorker(((SidebarObject) objects.get(0)).getClass(), this, callback);
            worker.deleteNow(objects);
        }
    }

    // "Holder" tracks the unique subscription requests that are being made
    public Worker holdSubscription(Filter filter) {
        return holdSubscription(filter, false);
    }

    public Worker holdSubscription(Filter filter, boolean persistent) {

        Worker worker;

        // Filters serve as HashMap keys, so equal filters share one dispatcher and worker.
        ListenerDispatcher dispatcher = (ListenerDispatcher)holders.get(filter);
        if (dispatcher != null) {
            worker = dispatcher.getWorker();
        } else {

            Log.d(TAG, "new holdSubscription for " + filter);

            dispatcher = new ListenerDispatcher();

            worker = Worker.makeWorker(filter, this, dispatcher);
            dispatcher.setWorker(worker);
            if (persistent) {
                dispatcher.makePersistent();
            }
            // New workers go to the front, so more recent subscriptions are visited first by loops
            // over workers.
            workers.add(0, worker);

            worker.startListener(new ArrayList());

            // Stored after startListener so the holder is only visible once its listener has been
            // started.
            holders.put(filter, dispatcher);
        }
        return worker;
    }

    public void dropSubscription(Filter filter) {

        Log.d(TAG, "dropSubscription");

        ListenerDispatcher dispatcher = (ListenerDispatcher)holders.get(filter);
        if (dispatcher != null) {
            stopListening(dispatcher);
            holders.remove(filter);
        }
    }

    public void getAndListen(Filter filter, CollectionListener listener) {

        List empty = new ArrayList(0);
        getAndListen(filter, empty, listener);
    }

    public void getAndListen(Filter filter, List incubator, CollectionListener listener) {

        Log.d(TAG, "getAndListen to " + filter.toString());

        // Posted to the main looper so holder and worker bookkeeping stays on one thread.
        delayHandler.post(new GetAndListenTask(this, filter, listener, incubator));
    }

    public boolean more(CollectionListener listener, JSONObject json) {

        // True once any dispatcher or worker took the page.
        boolean handled = false;

        // pass the json on to the workers of this listener
        for (ListenerDispatcher dispatcher : (Collection<ListenerDispatcher>)holders.values()) {
            if (dispatcher.hasListener(listener)) {
                dispatcher.getWorker().more(json);
                handled = true;
            }
        }
        for (Worker worker : (List<Worker>)workers) {
            if (worker.getListener() == listener) {
                worker.more(json);
                handled = true;
            }
        }
        return handled;
    }

    public boolean updateCache(CollectionListener listener) {

        boolean updated = false;

        for (Worker worker : (List<Worker>)workers) {
            if (worker.getListener() == listener) {
                worker.saveCache();
                updated = true;
            }
        }
        return updated;
    }

    public void updateUser(Member user) {

        for (Worker worker : (List<Worker>)workers) {
            worker.updateUser(user);
        }
    }

    public void stopListening(CollectionListener listener) {

        Log.d(TAG, "stopListening to " + listener.toString());
        delayHandler.post(new RemoveListenerTask(this, listener));
    }

    public boolean subscribedTo(Filter filter) {
        for (Worker worker : (List<Worker>)workers) {
            // Only workers with a listener count; a held worker whose listener was removed does
            // not.
            if (worker.getListener() != null && worker.getFilter().equals(filter)) {
                return true;
            }
        }
        return false;
    }

    ////////////////////////////////////////////
    // create queue
    ////////////////////////////////////////////

    private void startCreateQueue() {

        // fill up the queue
        cache.fillQueue(createQueue, CREATE_QUEUE_NAME);

        // reset the serials of the queued objects
        resetQueuedObjectSerials();

        // Starts sending immediately if something queued on disk is ready.
        createQueueInitiate();
    }

    public boolean queuedForCreate(SidebarObject object) {

        boolean queued = false;

        for (SidebarObject checkObject : (List<SidebarObject>)createQueue) {
            // Matched by id, which for queued objects is the local id from makeLocalId.
            if (TextUtils.equals(checkObject.id, object.id)) {
                queued = true;
                break;
            }
        }
        return queued;
    }

    public boolean isCreateQueueActive() {
        return activeQueueCount > 0;
    }

    public void queueCreate(SidebarObject object) {

        // A local id lets later queued objects and workers refer to this object before the server
        // assigns one.
        object.makeLocalId();

        Log.d(TAG, "queueCreate, id " + object.id);

        object.operationStatus = MessageStatus.STARTED;

        // post the creation to the handler
        delayHandler.post(new CreateQueueTask(this, object));
    }

    // pick an object out of the create queue for creating at the server
    final void createQueueInitiate() {

        // Only one queued object is sent at a time; objects not yet ready are skipped, keeping
        // their queue position.
        if (currentQueueObject == null && !createQueue.isEmpty()) {

            // take the first object that is ready to go to the server
            for (SidebarObject object : (List<SidebarObject>)createQueue) {
                if (object.readyToGoToServer()) {
                    currentQueueObject = object;
                    break;
                }
            }

            if (currentQueueObject != null) {

                if (isImageObject(currentQueueObject)) {
                    uploadImageAndSendMessage();
                } else {
                    queueCreateNow();
                }
            }
        }
    }

    // called when processing of the current queued object ends
    final void createQueueFinish() {

        // delete the object from the in-memory array and the on-disk copy of the array
        if (currentQueueObject != null) {

            // The on-disk copy is saved after every removal so a restart does not resend finished
            // objects.
            createQueue.remove(currentQueueObject);

            cache.saveQueue(createQueue, CREATE_QUEUE_NAME);

            currentQueueObject = null;
        }

        // start on the next queued object after a delay
        delayHandler.postDelayed(new CreateQueueInitiateTask(this), INTER_MESSAGE_DELAY);
    }

    private void resetQueuedObjectSerials() {

        // reset serial counters
        AppConfig.getInstance().resetSerials();

        // update queued saved objects
        for (SidebarObject object : (List<SidebarObject>)createQueue) {
            object.setSerial();
        }

        // update background send objects
        for (Worker worker : (Deque<Worker>)nowQueue) {
            worker.updateSerial();
        }
    }

    ////////////////////////////////////////////
    // image upload
    ////////////////////////////////////////////

    private boolean isImageObject(SidebarObject object) {

        MessageImage image = getMessageImage(object);

        // Only an image with a local file still needs uploading; otherwise the object is created
        // directly.
        return image != null && !TextUtils.isEmpty(image.localPath);
    }

    private MessageImage getMessageImage(SidebarObject object) {

        List images = null;

        if (object instanceof Message) {
            images = ((Message)object).images;
        } else if (object instanceof Receipt) {
            images = ((Receipt)object).images;
        }

        return images != null && images.size() > 0 ? (MessageImage)images.get(0) : null;
    }

    final void uploadImageAndSendMessage() {

        // Counted as pending so delayedStop waits for the upload.
        incIdlerRequests();

        MessageImage image = getMessageImage(currentQueueObject);
        // A fresh serial per upload ties the upload URL and file key together.
        String serial = UUID.randomUUID().toString();
        String url = HttpClient.dataString(null, serial, "message/upload");
        String key = String.format("%s_image", serial);

        // if the image file is gone, finish with this queued object
        File file = new File(image.localPath);
        if (!file.exists()) {
            // A missing file drops the object from the queue without sending it, and ends the
            // pending count that the upload would have ended.
            decIdlerRequests();
            createQueueFinish();
        } else {
            ImageUploader.upload(image.localPath, key, url, new ImageUploadListener(this, image, serial));
        }
    }

    // test whether a connection is available
    static boolean networkAvailable() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager)Application.getInstance()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // No connectivity service or no active network both count as offline.
            return info != null && info.isAvailable();
        }
    }

    final void delayUploadImage() {
        delayHandler.postDelayed(new UploadImageTask(this), UPLOAD_IMAGE_RETRY_DELAY);
    }

    final void deleteTempFile(SidebarObject object) {

        if (object instanceof Message) {

            Message message = (Message)object;

            if (message.images != null && message.images.size() > 0) {

                MessageImage image = message.images.get(0);
                ImagePicker.deleteFile(image.localPath);
                // Clearing localPath keeps a retried object from re-uploading the deleted file.
                image.localPath = null;
            }
        }
    }

    // create the current queued object at the server
    public void queueCreateNow() {

        // Decremented in CreateCallback on success or final failure, but not on retry, so the
        // queue stays active while retrying.
        activeQueueCount++;

        Worker worker = Worker.makeWorker(currentQueueObject.getClass(), this);
        worker.setCallback(new CreateCallback(this, worker));
        worker.createNow(currentQueueObject);
    }

    /**
     * Workers and later queued objects replace references to the local id with the server object.
     */
    final void passOnQueuedCreate(SidebarObject object, String localId) {

        for (Worker worker : (List<Worker>)this.workers) {
            worker.receiveCreate(object, localId);
        }

        for (SidebarObject queueObject : (List<SidebarObject>)createQueue) {
            queueObject.queuedCreate(object, localId);
        }

        // The next create is also scheduled by createQueueFinish; the currentQueueObject check
        // keeps only one in flight.
        createQueueInitiate();
    }

    public void passOnQueuedUpdate(SidebarObject object) {

        for (Worker worker : (List<Worker>)this.workers) {
            worker.receiveUpdate(object);
        }
    }

    ////////////////////////////////////////////
    // image loading
    ////////////////////////////////////////////

    public ImageLoader getImageLoader() {
        return httpClient.getImageLoader();
    }

    ////////////////////////////////////////////
    // network request counting
    ////////////////////////////////////////////

    public static void incIdlerRequests() {
        if (idler != null) {
            idler.incRequests();
        }
    }

    public static void decIdlerRequests() {

        if (idler != null) {
            idler.decRequests();
        }
    }

    public static int getIdlerCount() {
        // -100 marks a missing idler, distinct from any real count.
        return idler != null ? idler.requestCount : -100;
    }

    static String TAG = "SidebarClient";
}
