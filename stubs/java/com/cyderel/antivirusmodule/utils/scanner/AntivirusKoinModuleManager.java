package com.cyderel.antivirusmodule.utils.scanner;
// PLACEHOLDER for another area's class (branch issue3 only; drop at merge)
public class AntivirusKoinModuleManager {
    public static final Companion Companion = new Companion();
    public static class Companion {
        public void loadKoinAntivirusModules() {}
        public void unloadKoinAntivirusModules() {}
    }
}
