/*
 * Presents a read-only list in which each element is the projection function applied to the source
 * element at the same index. setSourceCollection fills the list from the source and registers it
 * as an observer. After that, onCollectionChanged replays each add, remove, replace or reset at
 * the same indices. Every public mutator throws, so the contents change only through the
 * superclass methods those two call.
 */
package com.ixvevio.core.observable;

import com.ixvevio.core.common.Func1;
import com.ixvevio.core.utility.Guard;
import com.ixvevio.core.utility.ListUtil;

import java.util.Collection;
import java.util.List;

public final class ProjectionCollection<T, TSource> extends ObservableCollection<T> implements ICollectionObserver<TSource>
{
    private ObservableCollection<TSource> sourceCollection;

    private final Func1<TSource, T> projectionFunc;

    public ProjectionCollection(Func1<TSource, T> projectionFunc)
    {
        Guard.notNull(projectionFunc, "projectionFunc");
        this.projectionFunc = projectionFunc;
    }

    public ProjectionCollection(ObservableCollection<TSource> sourceCollection, Func1<TSource, T> projectionFunc)
    {
        this(projectionFunc);
        setSourceCollection(sourceCollection);
    }

    /**
     * Passing the current source does nothing; passing null detaches and leaves the list empty.
     */
    public final void setSourceCollection(ObservableCollection<TSource> sourceCollection)
    {
        ObservableCollection<TSource> oldSourceCollection = this.sourceCollection;
        if (oldSourceCollection == sourceCollection)
        {
            return;
        }

        if (oldSourceCollection != null)
        {
            oldSourceCollection.removeObserver(this);
            // Uses the superclass clear because this class's own clear throws.
            super.clear();
        }

        this.sourceCollection = sourceCollection;

        if (this.sourceCollection != null)
        {
            // The full snapshot is projected before registering, so each later event applies to a
            // list that already matches the source.
            super.addAll(ListUtil.select(sourceCollection, projectionFunc));
            this.sourceCollection.addObserver(this);
        }
    }

    @Override
    public void add(int index, T element)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public boolean add(T element)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public boolean addAll(Collection<? extends T> collection)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public T remove(int index)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public boolean remove(Object o)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public T set(int index, T element)
    {
        throw new UnsupportedOperationException("This collection is read only");
    }

    @Override
    public void onCollectionChanged(ObservableCollection<TSource> sender, final CollectionChangedEventArgs<TSource> args) throws Exception
    {
        // Source indices work unchanged because the list holds one projected item per source item,
        // in the same order.
        switch (args.getAction())
        {
            case Add:
                final List<T> projectedNewItems = ListUtil.select(args.getNewItems(), projectionFunc);
                super.addAll(args.getNewIndex(), projectedNewItems);
                break;
            case Remove:
                final int startIndex = args.getOldIndex();
                // Removing 2 source items at index 3 removes the end-exclusive range 3 to 5 here.
                super.removeRange(startIndex, startIndex + args.getOldItems().size());
                break;
            case Replace:
                // Only the first new item is projected and written at oldIndex, so a replace is
                // treated as a single-element change.
                super.set(args.getOldIndex(), projectionFunc.func(args.getNewItems().get(0)));
                break;
            case Reset:
                // Empties the list without reading the source again.
                super.clear();
                break;
        }
    }

    public final ObservableCollection<TSource> getSourceCollection()
    {
        return sourceCollection;
    }
}
