// Stand-in for the platform session's save of a row whose key was changed after it was read: the row is saved under its new key, and the row of its former key stays as it was.
package com.torravio.common.conectivity;

import org.hibernate.engine.spi.EntityEntry;
import org.hibernate.engine.spi.Status;
import org.hibernate.event.internal.DefaultSaveOrUpdateEventListener;
import org.hibernate.event.spi.SaveOrUpdateEvent;
import org.hibernate.persister.entity.EntityPersister;

class KeyChangeListener extends DefaultSaveOrUpdateEventListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void onSaveOrUpdate(SaveOrUpdateEvent pEvent) {
        Object entity = pEvent.getObject();
        EntityEntry entry = pEvent.getSession().getPersistenceContext().getEntry(entity);
        if (entry != null && entry.getStatus() == Status.MANAGED && entry.getEntityKey() != null) {
            EntityPersister persister = entry.getPersister();
            java.io.Serializable id = persister.getIdentifier(entity, pEvent.getSession());
            // The key read keeps the hash of the values it was read with: another hash is a key changed in place.
            if (pEvent.getSession().generateEntityKey(id, persister).hashCode() != entry.getEntityKey().hashCode()) {
                pEvent.getSession().evict(entity);
                pEvent.getSession().save(entity);
                return;
            }
        }
        super.onSaveOrUpdate(pEvent);
    }
}
