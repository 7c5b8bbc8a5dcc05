/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb;

import android.os.Parcel;
import android.os.Parcelable;

import org.droitateddb.entity.Column;

import java.lang.reflect.Field;

/** Carries an entity's own @Column values (no relationships) through a Parcel. */
public class FlatEntityParcelable<E> implements Parcelable {

    private final E entity;

    public FlatEntityParcelable(E entity) {
        this.entity = entity;
    }

    public E getEntity() {
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entity.getClass().getName());
        try {
            for (Field field : entity.getClass().getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    dest.writeValue(field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<FlatEntityParcelable<?>> CREATOR = new Creator<FlatEntityParcelable<?>>() {
        @Override
        public FlatEntityParcelable<?> createFromParcel(Parcel source) {
            try {
                Class<?> type = Class.forName(source.readString(), true, FlatEntityParcelable.class.getClassLoader());
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field field : type.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        field.set(entity, source.readValue(type.getClassLoader()));
                    }
                }
                return new FlatEntityParcelable<>(entity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public FlatEntityParcelable<?>[] newArray(int size) {
            return new FlatEntityParcelable<?>[size];
        }
    };
}
