/*
 * Observable map whose keys can be read by index, with an Update record that describes a change by
 * type and key.
 */
package com.quavetor.util;

public interface IObservableMap extends IObservable {

    int numKeys();
    Object keyAtIndex(int index);
    Object valueForKey(Object key);

    /**
     * Holds one change at a time; set replaces both the type and the key.
     */
    public class Update implements IUpdateConstants {

        private String mType;
        private Object mKey;

        public void set(String type, Object key) {
            mType = type;
            mKey = key;
        }

        public String getType() {
            return mType;
        }

        public Object getKey() {
            return mKey;
        }

        @Override
        public String toString() {
            // "added" and "removed" print as type/key, e.g. "added/x"; other types print only the
            // type.
            if (mType == "added") {
                return mType + '/' + mKey;
            } else if (mType == "removed") {
                return mType + '/' + mKey;
            } else {
                return mType;
            }
        }
    }

}
