/*
 * Service container that answers from its own registrations first and, while attached, falls back
 * to an outer container. detach clears both the link and the flag, so later lookups see only local
 * services.
 */
package com.ixvevio.core;

import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.core.utility.Guard;

public final class AttachableServiceContainer extends ServiceContainer implements IAttachable {

    private IServiceContainer container;
    private boolean attached;

    @Override
    public void attachTo(final IServiceContainer services) {
        Guard.notNull(services, "IServiceContainer should be not null");
        this.container = services;
        this.attached = true;
    }

    @Override
    public <T> boolean hasService(Class<T> serviceType) {
        return super.hasService(serviceType) || (attached && container.hasService(serviceType));
    }

    @Override
    public <T> T getService(final Class<T> serviceType) {
        final T service = super.getService(serviceType);

        // A local service wins; the outer container is asked only when the local lookup gives null
        // and a container is attached.
        return service == null && attached ? container.getService(serviceType) : service;
    }

    @Override
    public void detach() {
        container = null;
        attached = false;
    }

    @Override
    public boolean isAttached() {
        return attached;
    }
}
