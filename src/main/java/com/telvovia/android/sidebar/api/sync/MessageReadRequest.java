/*
 * Reports message receipts to the server and caches incoming Receipt objects with current user
 * profiles. createNow sends every queued receipt in one "message/read" request. Subscription
 * events for receipts are forwarded to the base handler, except receipts from the current user
 * while the client's create queue is active. As in the other workers, cached receipts have their
 * embedded user refreshed on insert and again when a member's profile changes.
 */
package com.telvovia.android.sidebar.api.sync;

import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.telvovia.android.sidebar.AppConfig;
import com.telvovia.android.sidebar.api.SyncClient;
import com.telvovia.android.sidebar.model.MessageImage;
import com.telvovia.android.sidebar.model.Member;
import com.telvovia.android.sidebar.model.Receipt;
import com.telvovia.android.sidebar.model.SidebarObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageReadRequest extends Worker {

    @Override
    public void collectionPut(SidebarObject object) {
        collectionPut((Receipt) object);
    }

    @Override
    public void onSubscriptionCreate(SidebarObject object) {
        onSubscriptionCreate((Receipt) object);
    }

    @Override
    public Class getWorkerClass() {
        return Receipt.class;
    }

    @Override
    public void createNow(List requests) {

        // The list has one map per receipt, in input order, and all of them go into a single
        // request body.
        List messages = new ArrayList(requests.size());

        for (Receipt receipt : (List<Receipt>) requests) {
            // A receipt with null or empty images sends only message and action. Otherwise each
            // image adds its original URL and caption. For example, a receipt with two images
            // produces an images list of two maps.
            if (receipt.images == null || receipt.images.isEmpty()) {
                messages.add(ImmutableMap.of("message", receipt.message, "action", receipt.action));
            } else {
                List<Map> images = new ArrayList<>();
                for (MessageImage image : (List<MessageImage>) receipt.images) {
                    images.add(ImmutableMap.of("url", image.original, "caption", image.caption));
                }
                messages.add(ImmutableMap.of("message", receipt.message, "action", receipt.action, "images", images));
            }
        }

        path = "message/read";

        content = ImmutableMap.of("messages", messages);
        initiateNowServerRequest();
    }

    @Override
    public Receipt createObject(JSONObject entity) {
        // An entity whose user is null or missing yields null instead of a Receipt.
        return entity.isNull("user") ? null : new Receipt(entity);
    }

    @Override
    public List createList(int length) {
        return new ArrayList(length);
    }

    public void onSubscriptionCreate(Receipt object) {
        // Without a listener the event is dropped entirely.
        if (listener != null) {
            final String userId = AppConfig.getInstance().getUser().id;
            final SyncClient client = SyncClient.getInstance();
            // A receipt is forwarded when the create queue is idle, or when it belongs to another
            // user. Only the current user's own receipts are held back while queued creates are
            // active.
            if (!client.isCreateQueueActive() || !TextUtils.equals(object.user.id, userId))
                super.onSubscriptionCreate(object);
        }
    }

    public void collectionPut(Receipt object) {
        // The receipt's embedded user is replaced with the client's current profile before it is
        // stored under the receipt id.
        object.user.updateProfile(client.getUser(object.user.id));
        collection.put(object.id, object);
    }

    @Override
    public void updateUser(Member member) {
        List<Receipt> changed = new ArrayList<>();
        for (Receipt receipt : (Collection<Receipt>) collection.values()) {
            // Only receipts whose user matches by id and whose profile differs are rewritten. This
            // keeps identical updates from triggering callbacks or cache saves.
            if (TextUtils.equals(receipt.user.id, member.id) && !receipt.user.profileEquals(member)) {
                receipt.user.updateProfile(member);
                changed.add(receipt);
            }
        }
        if (!changed.isEmpty()) {
            if (listener != null) {
                listener.onUpdate(changed);
            }
            saveCache();
        }
    }
}
