/*
 * Copies one tag from the API object into a Realm record keyed by its integer id. The ApiTag
 * constructor moves all nine fields one to one through the realmSet$ accessors, and the
 * no-argument constructor leaves them at their defaults. The accessor pairs only read and write
 * the backing fields.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiTag;

import io.realm.DBTagRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBTag extends RealmObject implements DBTagRealmProxyInterface {
    /**
     * Integer primary key copied from ApiTag.id; an instance from the no-argument constructor has
     * id 0.
     */
    @PrimaryKey
    public int id;
    public long createTime;
    public int user_count;
    public int initiator;
    public String location;
    public int post_count;
    public String value;
    /**
     * Boxed Integer rather than int, so a missing group can be stored as null instead of
     * collapsing to 0.
     */
    public Integer group;
    public String initiator_type;

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public int realmGet$user_count() {
        return user_count;
    }

    @Override
    public int realmGet$initiator() {
        return initiator;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public int realmGet$post_count() {
        return post_count;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public Integer realmGet$group() {
        return group;
    }

    @Override
    public String realmGet$initiator_type() {
        return initiator_type;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void realmSet$group(Integer group) {
        this.group = group;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$initiator(int initiator) {
        this.initiator = initiator;
    }

    @Override
    public void realmSet$initiator_type(String initiator_type) {
        this.initiator_type = initiator_type;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$post_count(int post_count) {
        this.post_count = post_count;
    }

    @Override
    public void realmSet$user_count(int user_count) {
        this.user_count = user_count;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    /**
     * apiTag must be non-null, since its first field is read without a check.
     */
    public DBTag(ApiTag apiTag) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(apiTag.id);
        realmSet$createTime(apiTag.createTime);
        realmSet$user_count(apiTag.user_count);
        realmSet$initiator(apiTag.initiator);
        realmSet$location(apiTag.location);
        realmSet$post_count(apiTag.post_count);
        realmSet$value(apiTag.value);
        // The Integer passes through unchanged, keeping null distinct from 0.
        realmSet$group(apiTag.group);
        realmSet$initiator_type(apiTag.initiator_type);
    }


    /**
     * Leaves the numeric fields at 0 and group, location, value and initiator_type at null.
     */
    public DBTag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
