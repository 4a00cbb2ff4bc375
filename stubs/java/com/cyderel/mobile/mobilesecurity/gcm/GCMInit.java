package com.cyderel.mobile.mobilesecurity.gcm;
// PLACEHOLDER for another area's class (branch issue3 only; drop at merge)
public class GCMInit {
    public GCMInit(android.content.Context c) {}
    public void init() {}
    public void destroy() {}
}
