/*
 * Base for typed sync workers, each keeping an id-keyed map of one model type in step with the
 * server and reporting it either to a collection listener or to a one-shot failure/success
 * callback. The static factories pick a subclass by model class and give it a fresh operation id.
 * One-shot requests go through initiateNowServerRequest, which counts a pending request and queues
 * the worker on the client. Later, doNowWork sends a path request or a collection read, and
 * handleNowServerResponse shapes the reply for the callback's kind. Listening starts in
 * startListener, which seeds the map from preloads or the cache, then either subscribes over the
 * socket or falls back to an initial get. Subscription replies and streamed creates, updates and
 * deletes are merged into the map, announced to the listener and saved to the cache.
 */
package com.telvovia.android.sidebar.api.sync;

import android.util.Log;

import com.telvovia.android.sidebar.api.ObjectCallback;
import com.telvovia.android.sidebar.api.ListCallback;
import com.telvovia.android.sidebar.api.NoResultCallback;
import com.telvovia.android.sidebar.api.CollectionListener;
import com.telvovia.android.sidebar.api.LoadState;
import com.telvovia.android.sidebar.api.ApiError;
import com.telvovia.android.sidebar.api.SocketClient;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.api.FailureListener;
import com.telvovia.android.sidebar.api.request.Filter;
import com.telvovia.android.sidebar.model.Invitation;
import com.telvovia.android.sidebar.model.AccessRequest;
import com.telvovia.android.sidebar.model.User;
import com.telvovia.android.sidebar.model.Device;
import com.telvovia.android.sidebar.model.Group;
import com.telvovia.android.sidebar.model.GroupInvite;
import com.telvovia.android.sidebar.model.GroupLookup;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.Message;
import com.telvovia.android.sidebar.model.MessageStatus;
import com.telvovia.android.sidebar.model.Organization;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  The role of a Worker is connect a specific type of request (corresponding to a client API call) with a collection of
 *  sidebar objects, keep that collection up to date, and report to an API request listener with that data.  To facilitate
 *  that end, the worker needs to be able to:
 *
 *  - request an object from the cache
 *  - listen for new objects
 *  - keep up to date old ones
 *  - be able to reconcile local changes and server updates in real time (particularly deletes)
 *  - perform server requests for create, read, update, etc.
 *  - handle replies to server requests
 *  - handle replies to subscription requests
 */
public abstract class Worker<T extends SidebarObject> {

    private static String TAG = "Worker";

    /**
     * Null until startListener runs. startListener builds a new map whenever preload objects are
     * given and keeps any existing map when they are null.
     */
    public Map<String, T>  collection;      // map of sidebar objects by id

    /**
     * Queues now requests, tracks which workers are in progress, checks queued creates and
     * supplies the cache used for seeding and saving.
     */
    public SyncClient      client;


    ///////
    // Worker specific info throughout lifetime of Listener
    //
    private SocketClient    socketClient = null;
    /**
     * Starts true. startListener clears it, and pauseListener acts only while it is false, so a
     * second pause without a start in between does nothing.
     */
    private boolean         paused = true;    // when socket becomes unavailable and we can't coordinate an updates

    //////
    // Listener specific info throughout lifetime of Listener
    //

    public  CollectionListener  listener;

    /**
     * Sent to the listener on every change. It becomes LOADING on start, pause and more; LOADED
     * after initial data or a non-empty more page; and FULLY_LOADED when no further page is
     * expected.
     */
    private LoadState           subscriptionState = LoadState.LOADING;

    // For server failure
    boolean networkReportedDown = false;


    ////////////////////////////////////////////////////
    // Now request variables and methods
    //

    public FailureListener callback;

    /**
     * Supplies the cache name, collection spec, request parameters and count. When it is null,
     * passesFilter accepts every object of the worker's class and doesDynamicUpdate is false.
     */
    public Filter filter;

    /**
     * Non-null only from doSubscribe until socketPostInitialGet; subscription creates that arrive
     * in that window are held here instead of reaching the listener.
     */
    public List     streamBeforeInitialGet;

    /**
     * Random UUID set when makeWorker builds the worker; it names this worker's subscribe, delta
     * subscribe, more and unsubscribe calls on the socket.
     */
    public         String     operationId;

    static long INITIAL_GET_RETRY_DELAY = 2 * 1000;

    // Amount of time to allow the server to persist subscription
    // requests in ms
    public static long SERVER_SETTLE_TIME = 60 * 1000;

    /**
     * Sent with serialCategory on each path request in doNowWork; updateSerial leaves it unchanged
     * here.
     */
    protected int serial;

    // now request variables
    protected String                    path = null;
    /**
     * Request body sent along with path; may stay null.
     */
    protected Map                       content = null;

    // read variables
    protected JSONObject                readCollectionSpec = null;   // collection read specifier

    protected String                    serialCategory = null;


    // default authentication method
    protected boolean needsAuthentication = true;

    /**
     * True only with a filter that asks for live updates. This choice decides subscribe versus
     * initial get in startListener, and whether pauseListener unsubscribes.
     */
    public boolean doesDynamicUpdate() {
        return filter != null && filter.doesDynamicUpdate();
    }

    public boolean needsAuthentication() {
        return needsAuthentication;
    }


    /**
     * Builds the worker for a model class and attaches only the client. With no callback set,
     * doNowWork sends nothing until a callback is assigned.
     */
    public static Worker    makeWorker( Class type, SyncClient client) {
        Worker  worker = Worker.makeWorker( type );
        worker.setClient( client );
        return worker;
    }

    /**
     * Uses the filter's model class to choose the subclass, then attaches client and callback
     * before the filter.
     */
    public static Worker    makeWorker( Filter filter, SyncClient client, FailureListener callback ) {
        Worker worker = Worker.makeWorker( filter.getSidebarObjectClass(), client, callback );
        worker.setFilter( filter );
        return worker;
    }


    public static Worker    makeWorker( Class type, SyncClient client, FailureListener callback ) {
        Worker worker = Worker.makeWorker(type);

        worker.setClient( client );
        worker.setCallback( callback );

        return worker;
    }

    /**
     * Listener form: no failure callback is set here, so now requests only begin once
     * startInitialGet installs its own callback.
     */
    public static Worker    makeWorker( Filter filter, SyncClient client, CollectionListener listener) {
        Worker  worker = Worker.makeWorker( filter.getSidebarObjectClass() );

        worker.setFilter( filter );
        worker.setClient( client );
        worker.setListener( listener );

        return worker;
    }


    /**
     * Maps a model class to its worker subclass, with User and Device both handled by UserSync.
     * Any other class is logged and null is returned, with no operation id set.
     */
    public static Worker    makeWorker( Class type ) {
        Worker  worker = null;

        if (type.equals(User.class) || type.equals(Device.class)) {
            worker = new UserSync();
        }
        else if (type.equals(Group.class)) {
            worker = new GroupRequest();
        }
        else if (type.equals(GroupInvite.class)) {
            worker = new GroupMemberRequest();
        }
        else if (type.equals(Organization.class)) {
            worker = new OrganizationRequest();
        }
        else if( type.equals( Message.class )) {
            worker = new MessageWorker();
        }
        else if( type.equals( Receipt.class )) {
            worker = new MessageReadRequest();
        }
        else if( type.equals( Invitation.class )) {
            worker = new OrganizationUserSync();
        }
        else if ( type.equals( com.telvovia.android.sidebar.model.LoginRequest.class) ) {
            worker = new LoginWorker();
        }
        else if ( type.equals( AccessRequest.class ) ) {
            worker = new LoginVerifySync();
        }
        else if  (type.equals( GroupLookup.class ) ) {
            worker = new GroupJoinRequest();
        }
        else {
            Log.d(TAG,  "Request for unknown worker" );
        }

        if( worker != null ) {
            // Each worker gets its own id, so two workers for the same model class keep separate
            // subscriptions on the socket.
            worker.operationId = UUID.randomUUID().toString();
        }
        return worker;

    }

    public void setClient( SyncClient client ) {
        this.client = client;
    }

    public CollectionListener getListener() {
        return listener;
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    public void updateSerial( ) {
    }

    public FailureListener getCallback() {
        return callback;
    }

    public void setCallback(FailureListener callback) {
        this.callback = callback;
    }

    public void setPath( String path ) {
        this.path = path;
    }

    public void setContent( Map content ) {
        this.content = content;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter ) {
        this.filter = filter;
    }


    /**
     * Requires the object's runtime class to equal getWorkerClass exactly, so an instance of a
     * subclass fails even where the filter would pass it. Once the class matches, a null filter
     * accepts everything.
     */
    public boolean passesFilter( SidebarObject object) {
        boolean result = false;

        if( getWorkerClass().equals(object.getClass()) )    {
            if( filter == null ) result = true;
            else                 result = filter.passes( object );
        }

        return result;
    }


    ////////////////////////////////////////////////////////////////
    // Now requests
    //

    public void getObjectNow() {
        // The assert is only checked when assertions are enabled; otherwise a null filter throws
        // at the next line. The filter sets path and content for a single object before the
        // request is queued.
        assert filter != null;

        filter.setObjectGetParameters(this);

        initiateNowServerRequest();

    }

    /**
     * Dynamic filters read the collection spec over the socket. Static ones ask the filter for
     * list parameters and fall back to single-object parameters when no path was set. Because
     * doNowWork checks path first, a path already set wins over readCollectionSpec.
     */
    public void getObjectsNow() {
        assert  filter != null;

        if( filter.doesDynamicUpdate()) {
            this.readCollectionSpec = filter.getCollection();
        }
        else {
            filter.setObjectsGetParameters(this);

            if( this.path == null )
                filter.setObjectGetParameters( this);

            assert( this.path != null );
        }

        initiateNowServerRequest();
    }

    /**
     * Wraps one object in a list and delegates, so subclasses only need to override the list form.
     */
    public void     createNow( T object ) {
        List    list = new ArrayList(1);
        list.add( object );
        createNow( list );
    }

    public void     createNow( List<T> objects ) {
        // The base form only logs. It reads the class of the first element, so an empty list
        // throws IndexOutOfBoundsException.
        Log.d(TAG, "createNow call for invalid items type: " + objects.get(0).getClass().getCanonicalName());
    }

    /**
     * Single-object form; delegates to the list version.
     */
    public void     updateNow( T object ) {
        List    list = new ArrayList( 1 );
        list.add( object );
        updateNow(list);
    }

    public void     updateNow( List<T>    objects ) {
        Log.d(TAG,  "updateNow call for invalid items type: " + objects.get( 0 ).getClass().getCanonicalName() );
    }

    /**
     * Single-object form; delegates to the list version.
     */
    public void     deleteNow( T object ) {
        List    list = new ArrayList( 1 );
        list.add( object );
        deleteNow(list);
    }

    public void     deleteNow( List<T>    objects ) {
        Log.d(TAG,  "deleteNow call for invalid items type: " + objects.get( 0 ).getClass().getCanonicalName() );
    }

    /**
     * Builds one model object from server JSON. For list callbacks handleNowServerResponse drops
     * null results from arrays, while a single-object callback receives whatever this returns.
     */
    abstract public T createObject(JSONObject json );

    /**
     * Used for the pre-read buffer and for delete lists; capacity only sizes the list.
     */
    abstract public List<T> createList( int capacity );



    /**
     * Counts the request as pending before it is queued. The matching decrement comes from the Now
     * callbacks, failNowWork, or the cancel in pauseListener.
     */
    protected void initiateNowServerRequest() {
        SyncClient.incIdlerRequests();
        client.queueNowWorker(this);
    }

    /**
     * With callback cleared, doNowWork sends nothing and handleNowServerResponse ignores any reply
     * that still arrives.
     */
    public void     stopNowRequest() {
        this.callback = null;
    }

    /**
     * Runs when the client dequeues this worker. It marks the worker in progress, then sends a
     * path request if a path is set, otherwise a collection read; with neither set, nothing is
     * sent.
     */
    public void     doNowWork( SocketClient socketClient ) {
        if( this.callback != null ) {
            client.inProgressWorker(this);
            if( this.path != null )
                socketClient.apiRequest( this.path, this.content, this.serialCategory, this.serial, new NowRequestCallback(this));
            else if( this.readCollectionSpec != null ) {
                socketClient.read( this.readCollectionSpec, 0, new NowReadCallback(this));
            }
        }
    }

    /**
     * Reports the error through the normal response path, then releases the pending count taken in
     * initiateNowServerRequest.
     */
    public void     failNowWork(ApiError error ) {
        handleNowServerResponse(null, error);
        SyncClient.decIdlerRequests();
    }



    /**
     * Shapes the reply for the callback kind. Single-object callbacks unwrap an array of one,
     * treat an empty array as null, and fail on two or more. List callbacks wrap a lone object,
     * turn null into an empty list and skip entries createObject rejects. No-result callbacks
     * ignore the value. Any other value type fails with UN_KNOWN. Example: an array of three sent
     * to an ObjectCallback reports failure and returns without success.
     */
    protected void handleNowServerResponse(Object value, ApiError error) {
        if (this.callback != null) {
            if (error != null)
                callback.onFailure(error);
            else {
                if (this.callback instanceof ObjectCallback) {
                    if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        if( array.length() == 0 )
                            value = null;
                        else if (array.length() == 1)
                            value = array.optJSONObject(0);
                        else {
                            // multiple responses returned, but only one expected
                            callback.onFailure(new ApiError(ApiError.UN_KNOWN, "multiple replies to single valued server request"));
                            return;
                        }
                    }

                    if (value instanceof JSONObject) {
                        SidebarObject   object = createObject((JSONObject) value);
                        ((ObjectCallback) this.callback).onSuccess(object);
                    } else if ( value == null ) {
                        ((ObjectCallback) this.callback).onSuccess(null);
                    } else
                    {
                        this.callback.onFailure(new ApiError(ApiError.UN_KNOWN, "invalid response from server: " + value.toString()));
                    }
                } else if (this.callback instanceof ListCallback) {
                    if (value instanceof JSONArray) {
                        JSONArray array         = (JSONArray) value;
                        List      objectList    = new ArrayList(array.length());

                        for (int i = 0; i < array.length(); i++) {
                            SidebarObject   one  = createObject(array.optJSONObject(i));
                            if (one != null) {
                                objectList.add(one);
                            }
                        }
                        ((ListCallback) this.callback).onSuccess(objectList);
                    } else if (value instanceof JSONObject) {
                        List    objectList = new ArrayList( 1 );
                        SidebarObject   object = createObject((JSONObject) value);
                        objectList.add( object );
                        ((ListCallback) this.callback).onSuccess(objectList);
                    } else if ( value == null ){
                        ((ListCallback) this.callback).onSuccess(new ArrayList(0));
                    } else {
                        this.callback.onFailure(new ApiError(ApiError.UN_KNOWN, "invalid response from server: " + value.toString()));
                    }
                } else if (this.callback instanceof NoResultCallback) {
                    ((NoResultCallback) this.callback).onSuccess();
                }
            }
        }
    }



    /**
     * Acts only on a listening worker that is not paused. Any outstanding now-request callback is
     * cleared and its pending count released here. A dynamic worker is also unsubscribed. A
     * non-null error goes to the listener and sets networkReportedDown, so the next successful
     * subscription reports the server up again. The state returns to LOADING in every case.
     */
    public void pauseListener( ApiError error ) {
        if(     this.listener != null
                && !this.paused) {
            this.paused = true;

            if( this.callback != null ) {
                Log.d(TAG,  "cancel initial get request" );
                this.stopNowRequest();

                SyncClient.decIdlerRequests();
            }
            if( doesDynamicUpdate()) {
                doUnSubscribe();
            }

            if (error != null) {
                this.listener.onServer(false, error);
                this.networkReportedDown = true;
            }

            this.subscriptionState = LoadState.LOADING;
            this.listener.onLoadState(this.subscriptionState);


        }

    }

    /**
     * An existing map triggers a pause first, which unsubscribes and cancels any pending get. With
     * preloads, the map is rebuilt from those whose status is not OTHER, and if none qualify, the
     * cache fills it instead. With null preloads the cache is not read, and an existing map is
     * kept. The worker then subscribes if the filter is dynamic, or else runs an initial get.
     */
    public void startListener( List    preloadObjects ) {

        if(     this.listener != null ) {
            if( this.collection != null )
                pauseListener(null);

            // Cleared after the pause above, so the next pauseListener call will act.
            this.paused = false;

            this.subscriptionState = LoadState.LOADING;
            this.listener.onLoadState(this.subscriptionState);

            // use preloadObjects to seed collection
            if (preloadObjects != null) {
                this.collection = new HashMap(preloadObjects.size());

                if( !preloadObjects.isEmpty()) {
                    for (SidebarObject obj : (List<SidebarObject>) preloadObjects) {
                        if (obj.operationStatus != MessageStatus.OTHER)
                            collectionPut((T) obj);
                    }
                }

                // use the cache to seed the collection / listener
                if (this.collection.isEmpty()) {
                    // use local cache to kick things off
                    List    cacheList = new ArrayList();
                                        // The cache fills cacheList for this filter's cache name.
                                        // Its entries are screened below before any reach the map.
                                        client.getCache().fillCollection(filter.getCacheName(), cacheList, this);

                    // Objects that are started or failed are kept only while they are still queued
                    // for create; the listener hears only of those kept.
                    List kept = new ArrayList();
                    // && binds before ||, so an object is kept when its status is neither STARTED
                    // nor ENCOUNTERED_FAILURE. An object with either status is still kept when
                    // queuedForCreate reports it.
                    for (SidebarObject obj : (List<SidebarObject>) cacheList) {
                        // skip started or failed objects unless they are still queued for create
                        if (    obj.operationStatus != MessageStatus.STARTED
                                && obj.operationStatus != MessageStatus.ENCOUNTERED_FAILURE
                                || this.client.queuedForCreate(obj)
                                ) {
                            collectionPut((T) obj);
                            kept.add(obj);
                        }
                    }

                    if (this.listener != null) // Might be stopped in our last call
                        this.listener.onCreate(kept);
                }
            }
            else if( this.collection == null ) {
                this.collection = new HashMap( );
            }

            if (doesDynamicUpdate()) {
                this.client.trySubscribeWorker(this);
            } else {
                startInitialGet();
            }
        }
    }

    // These might be a newly added listener, with local, cached objects
    // preloaded prior to latest change delta
    public void     addListener( CollectionListener newListener, List preloadObjects ) {
        // Brings a new listener from its preloaded view to this worker's map without replacing
        // this.listener. Example: map {a,b} and preloads {b,c}, with c not OTHER, give delete [c],
        // create [a] and update [b]. Membership uses list contains and removeAll, which rely on
        // equals. Both the map and preloadObjects must be non-null. A FULLY_LOADED worker reports
        // LOADED before FULLY_LOADED.
        List added    = new ArrayList( this.collection.values());
                           added.removeAll( preloadObjects );

        List removed = new ArrayList( preloadObjects.size());

        List retained = new ArrayList(preloadObjects);

        for (SidebarObject obj : (List<SidebarObject>) retained) {
            if( obj.operationStatus != MessageStatus.OTHER) {
                removed.add(obj);
            }
        }
        removed.removeAll( this.collection.values());

        List    commonLessUpdated = new ArrayList();
        for( SidebarObject obj : this.collection.values()) {
            if( retained.contains(obj) ) commonLessUpdated.add( obj );
        }

        newListener.onDelete(removed);  // old removed relative to our collection
        newListener.onCreate(added);    // our "added" over and above the listener's set

        newListener.onUpdate( commonLessUpdated );

        if( this.subscriptionState == LoadState.FULLY_LOADED )
            newListener.onLoadState(LoadState.LOADED);
        newListener.onLoadState(this.subscriptionState);
    }

    /**
     * Pauses while the listener is still set, because pauseListener does nothing without one; only
     * then is the listener detached.
     */
    public void stopListener() {

        pauseListener(null);

        this.listener = null;
    }


    /////////////////////////////////////////////////////////////////////////////////
    // More functionality
    //


    public void     more( JSONObject reference ) {
        // Needs a live subscription socket. Without one the call is ignored and no LOADING state
        // is sent. The filter's count is passed with the reference.
        if( this.listener != null && this.socketClient != null ) {
            this.subscriptionState = LoadState.LOADING;
            this.listener.onLoadState(this.subscriptionState);

            this.socketClient.more( this, this.operationId, reference, filter.getCount() );

        }
    }

    /**
     * Adds only ids not already held, so an overlapping page does not duplicate objects. onCreate
     * is called even with an empty list. Example: a page of 5 with 2 new ids announces those 2,
     * saves the cache and reports LOADED; a page with no new ids reports FULLY_LOADED.
     */
    public void onMore( List    objects ) {
        if( this.listener != null ) {

            List addedList = new ArrayList( 1 );

            for( SidebarObject newObj : (List<SidebarObject>) objects ) {
                if ( !this.collection.containsKey(newObj.id)) {
                    addedList.add( newObj );
                    collectionPut((T) newObj);
                }
            }
            this.listener.onCreate(addedList);

            if (!addedList.isEmpty())
                saveCache();

            if (addedList.isEmpty())
                this.subscriptionState = LoadState.FULLY_LOADED;
            else
                this.subscriptionState = LoadState.LOADED;

                this.listener.onLoadState(this.subscriptionState);

        }
    }

    ////////////////////////////////////////////////////////////////
    // Real time updates
    //


    public void     doSubscribe( SocketClient    socketClient ) {
        // Requires a listener, a dynamic filter and a non-null map. The pending count taken here
        // is released in onSubscribed, onDeltaSubscribed or onSubscriptionFailed.
        if(     this.listener != null
                && this.filter != null
                && doesDynamicUpdate()
                ) {
            this.socketClient = socketClient;

            // buffer subscription creates until the initial read has been applied
            this.streamBeforeInitialGet = createList(0);

            SyncClient.incIdlerRequests();

            // A non-empty map does a delta subscribe from the largest held delta, minus the settle
            // time; an empty map does a full subscribe.
            if( !this.collection.isEmpty() ) {
                long    delta = 0;
                for (SidebarObject object : this.collection.values()) {
                    if( object.delta > delta ) delta = object.delta;
                }

                // Server may not have settled a recent update into the collection
                if( delta > SERVER_SETTLE_TIME ) {
                    delta = delta - SERVER_SETTLE_TIME;
                }

                this.socketClient.deltaSubscribe( this, filter.getCollection(), this.operationId, filter.getFrom(collection.values()), delta );
            } else {
                this.socketClient.subscribe( this, filter.getCollection(), this.operationId, filter.getCount() );
            }
        }
    }

    /**
     * Clearing socketClient also makes more() a no-op until the next subscribe.
     */
    public void doUnSubscribe( ) {
        if(     this.socketClient != null
                && doesDynamicUpdate()
                ) {

            this.socketClient.unsubscribe( this.operationId );
            this.socketClient = null;
        }
    }

    /**
     * Unlike onSubscriptionFailed, this keeps the socket and the pending count and leaves
     * networkReportedDown unchanged.
     */
    public void failSubscribe( ApiError error ) {
        if( this.listener != null) {
            this.listener.onServer(false, error);
        }
    }

    /**
     * Drops the socket, so more and unsubscribe become no-ops, and releases the count taken in
     * doSubscribe.
     */
    public void onSubscriptionFailed(ApiError error) {
        if( this.listener != null) {
            this.listener.onServer(false, error);
        }
        this.socketClient = null;

        SyncClient.decIdlerRequests();
    }

    /**
     * A failed earlier attempt or a disconnect leaves the down flag set, so the first success
     * reports the server back up once and clears it.
     */
    void reportServerUp() {
        if (networkReportedDown) {
            if (listener != null) listener.onServer(true, null);
            networkReportedDown = false;
        }
    }

    /**
     * Releases the pending count from doSubscribe after the initial data and any buffered creates
     * are applied.
     */
    public     void onSubscribed( List           initialList ) {
        reportServerUp();
        // Process the initial set of data
        listenFromInitialGet( initialList );

        SyncClient.decIdlerRequests();
    }

    public     void onDeltaSubscribed( List           initialList, List removeIdsList ) {
        reportServerUp();
        // Process the initial set of data
        listenFromInitialDeltaGet( initialList, removeIdsList );

        SyncClient.decIdlerRequests();
    }


    /**
     * Creates are buffered until the initial data has been applied; socketPostInitialGet then adds
     * those still missing. After that they go straight to receiveCreate with no id change.
     */
    public     void onSubscriptionCreate(SidebarObject       object ) {
        if( this.listener != null) {
            if( this.streamBeforeInitialGet != null ) {
                this.streamBeforeInitialGet.add(object);
            }
            else
                receiveCreate( object, null );
        }
    }

    /**
     * Updates skip the buffer and apply at once, even before the initial data arrives.
     */
    public     void onSubscriptionUpdate( SidebarObject       object ) {
        if( this.listener != null) {
                receiveUpdate( object);
        }
    }


    /**
     * Unknown ids are ignored. The listener hears the delete before the object leaves the map, and
     * the cache is saved after removal.
     */
    public     void onSubscriptionDelete(String              objectId ) {

        if( this.listener != null) {
            SidebarObject   otherObject = this.collection.get(objectId);

            if( otherObject != null ) {
                    List    deleted = createList( 1 );
                    deleted.add( otherObject );
                    this.listener.onDelete( deleted );
                    collectionRemove(objectId);
                    saveCache();
            }
        }
    }



    /**
     * Objects failing passesFilter are ignored. Without oldId, only ids not yet held are added, so
     * a repeated create is silent. With oldId, the object held under the old id is moved to the
     * new key and the listener is told via onIdChange. If oldId is not held, nothing happens.
     */
    public     void receiveCreate( SidebarObject obj, String      oldId ) {
        if( this.listener != null && passesFilter( obj )) {
            if( oldId == null ) {
                if( this.collection.get(obj.id) == null ) {
                    collectionPut((T) obj);
                    List    created = new ArrayList( 1 );
                    created.add( obj );
                    this.listener.onCreate(created);
                    saveCache();
                }
            }
            else if( this.collection.get(oldId) != null ) {
                // server assigned a new id to an object we already hold
                collectionRemove(oldId);
                collectionPut((T) obj);
                this.listener.onIdChange(obj, oldId);
                saveCache();
            }
        }
    }

    /**
     * Upserts the object: an id not yet held is announced as a create, a known one as an update.
     * The cache is saved only when the filter says this object needs it.
     */
    public     void receiveUpdate( SidebarObject obj ) {
        if( this.listener != null && obj != null && passesFilter( obj )) {
            List    changed = new ArrayList( 1 );
            changed.add( obj );

            SidebarObject   existing = this.collection.get(obj.id);
            if( existing != null )
                collectionUpdate((T) obj);
            else
                collectionPut((T) obj);

            if( existing != null )
                this.listener.onUpdate(changed);
            else
                this.listener.onCreate(changed);

            if( filter.needsCacheSave(obj) )
                saveCache();
        }
    }

    /**
     * Does nothing in the base class.
     */
    public     void updateUser(  Member   member ) {
    }


    /////////////////////////////////////////////////////////////////////////////////
    // Collection handling
    //
    protected void startInitialGet() {
        // Installs InitialGetCallback as the now-request callback, so the read's reply goes
        // through it, then issues the collection read.
        this.callback = new InitialGetCallback( this );
        this.getObjectsNow();
    }

    /**
     * A dynamic worker whose socket cannot connect reports the server down and falls back to a
     * plain read, so the listener still gets data.
     */
    public void onSocketConnectFailed(ApiError error) {

        if( this.listener != null && doesDynamicUpdate() ) {
            this.listener.onServer(false, error);

            startInitialGet();  // get started on some results
        }
    }

    /**
     * Treats the initial list as the full set. Held objects missing from it are deleted, present
     * ones updated, new ones created, and the listener hears update, delete, then create; onCreate
     * is called even when the create list is empty. Example: held {a,b} and list {b,c} give update
     * b, delete a, create c. Buffered creates are applied next, then the state goes LOADED, and
     * FULLY_LOADED when the filter's count is 0.
     */
    protected void listenFromInitialGet(List           initialList ) {
        if( this.listener != null && this.filter != null) {
            List    updated = new ArrayList();
            List    created = new ArrayList();
            List    deleted = new ArrayList(this.collection.size());

            for( SidebarObject    obj : (List<SidebarObject>) initialList) {
                SidebarObject       existing = this.collection.get(obj.id);
                if( existing != null )    updated.add( obj );
                else                        created.add( obj );
            }

            // Work out the deletions, then post overwriting whatever's in collection
            deleted.addAll( collection.values());
            // removeAll matches using equals of the model objects, not the map keys.
            deleted.removeAll( initialList );

            boolean             shouldSaveCache = false;

            if( !updated.isEmpty()) {
                for (SidebarObject obj : (List<SidebarObject>) updated)
                    collectionUpdate((T) obj);
                this.listener.onUpdate(updated);
                shouldSaveCache = true;
            }

            if( !deleted.isEmpty()) {
                for (SidebarObject obj : (List<SidebarObject>) deleted)
                    collectionRemove(obj.id);
                this.listener.onDelete(deleted);
                shouldSaveCache = true;
            }

            if( !created.isEmpty()) {
                for (SidebarObject obj : (List<SidebarObject>) created)
                    collectionPut((T) obj);
                shouldSaveCache = true;
            }
            this.listener.onCreate(created);

            if( shouldSaveCache )
                saveCache();


            // Apply creates streamed in before the initial get
            socketPostInitialGet( );



            this.subscriptionState = LoadState.LOADED;
            this.listener.onLoadState(this.subscriptionState);

            if (filter.getCount() == 0) {
                this.subscriptionState = LoadState.FULLY_LOADED;
                this.listener.onLoadState(this.subscriptionState);
            }
        }
    }

    /**
     * Applies only changes since the subscribe delta. Unknown ids are created and known ones
     * updated, while held ids listed in removes are deleted after the listener hears them. Held
     * objects that are not mentioned stay in the map. The listener hears create, update, then
     * delete.
     */
    protected void listenFromInitialDeltaGet(List           updates,
                                             List removes  ) {
        if( this.listener != null && this.filter != null) {
            boolean shouldSaveCache = false;
            int     existingCount = collection.size();
            List    created = new ArrayList();
            List    updated = new ArrayList();

            for( SidebarObject    obj : (List<SidebarObject>) updates) {
                SidebarObject       existing = this.collection.get(obj.id);
                if( existing != null )      updated.add( obj );
                else                        created.add( obj );
            }

            if( !created.isEmpty()) {
                for (SidebarObject obj : (List<SidebarObject>) created)
                    collectionPut((T) obj);
                shouldSaveCache = true;
            }
            this.listener.onCreate(created);

            // Example: a single update to an id already in a map of 5 saves nothing by itself. Two
            // updates, an update when the map started empty, or any create or delete in this batch
            // will save.
            if( !updates.isEmpty()) {
                for (SidebarObject obj : (List<SidebarObject>) updated)
                    collectionUpdate((T) obj);
                // a lone update to a non-empty collection doesn't save the cache, unless it was
                // created above
                shouldSaveCache = shouldSaveCache || existingCount == 0 || updates.size() > 1;
                this.listener.onUpdate(updates);
            }

            List    deleted = new ArrayList( removes.size() );
            for( String    id : (List<String>) removes) {
                if( id != null ) {
                    SidebarObject   obj = this.collection.get(id);
                    if( obj != null )
                        deleted.add( obj );
                }
            }

            if( !deleted.isEmpty()) {
                shouldSaveCache = true;
                this.listener.onDelete(deleted);
                for (SidebarObject obj : (List<SidebarObject>) deleted)
                    collectionRemove(obj.id);
            }

            if( shouldSaveCache )
                saveCache();

            // Apply creates streamed in before the initial get
            socketPostInitialGet( );



            this.subscriptionState = LoadState.LOADED;
            this.listener.onLoadState(this.subscriptionState);

            // When getFrom yields null for this batch, no further page is expected and the state
            // advances to FULLY_LOADED.
            if (null                == filter.getFrom(updates)) {
                this.subscriptionState = LoadState.FULLY_LOADED;
                this.listener.onLoadState(this.subscriptionState);
            }
        }
    }

    /**
     * Writes the whole map under the filter's cache name, not just the change, and is skipped once
     * the listener is detached.
     */
    public void saveCache() {
        if (this.listener != null && this.collection != null) {
            Collection objects = this.collection.values();

            client.getCache().saveCollection(filter.getCacheName(), objects);
        }
    }


    /**
     * Runs after the initial data is merged. Buffered creates whose ids are still missing are
     * added and announced together, while those already present are dropped. These buffered
     * objects are not checked with passesFilter. Nulling the buffer sends later creates straight
     * to receiveCreate.
     */
    private void socketPostInitialGet( ) {
        if(     this.listener != null
                && this.streamBeforeInitialGet != null ) {

            List    caughtUp = new ArrayList();
            for( SidebarObject      obj : (List<SidebarObject>) this.streamBeforeInitialGet ) {
                SidebarObject   current = this.collection.get(obj.id);

                if( current == null) {
                    caughtUp.add(obj);
                }
            }

            if( !caughtUp.isEmpty()) {
                for( SidebarObject obj : (List<SidebarObject>) caughtUp ) {
                    collectionPut((T) obj);
                }
                this.listener.onCreate(caughtUp);

                saveCache();
            }

            this.streamBeforeInitialGet = null;
        }
    }

    protected void collectionPut(T object) {
        this.collection.put(object.id, object);
    }

    /**
     * Replaces the stored object with the new instance under the same id, rather than merging
     * fields.
     */
    protected void collectionUpdate(T object) {
        this.collection.remove( object.id);
        this.collection.put(object.id, object);
    }

    protected void collectionRemove( String     objectId ) {
        this.collection.remove(objectId);
    }



    /**
     * Returns null before the map exists or for an id not held.
     */
    public SidebarObject fromCollection(String id) {
        SidebarObject   obj = null;

        if( this.collection != null )
            obj = this.collection.get(id);

        return obj;
    }


    /**
     * Exact model class this worker accepts; passesFilter compares each object's runtime class
     * with it using equals.
     */
    abstract public Class getWorkerClass();


}
