/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.cache;

import com.caldavia.framework2.memcache.MemConn;
import com.caldavia.framework2.resource.ResPack;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records read through a MemConn: from the store under getCacheKey(code), else from fromDB and then
 * stored for getCacheTime() seconds. A null code, no row or a failure gives getNone().
 */
public abstract class CacheMemBase<T> {

    protected abstract String getMemName();

    protected abstract T str2obj(String str) throws Exception;

    protected abstract String obj2str(T obj) throws Exception;

    protected abstract int getCacheTime();

    protected abstract T getNone();

    protected abstract String getCacheKey(String code);

    protected abstract T fromDB(ResPack res, String code) throws Exception;

    public T get(ResPack res, String code) {
        if (code == null) return getNone();
        try {
            MemConn conn = res.getMemConn(getMemName());
            String str = conn.get(getCacheKey(code));
            if (str != null) return str2obj(str);
            T obj = fromDB(res, code);
            if (obj == null) return getNone();
            conn.set(getCacheKey(code), obj2str(obj), getCacheTime());
            return obj;
        } catch (Exception ex) {
            Logger.getLogger(CacheMemBase.class.getName()).log(Level.WARNING, null, ex);
            return getNone();
        }
    }
}
