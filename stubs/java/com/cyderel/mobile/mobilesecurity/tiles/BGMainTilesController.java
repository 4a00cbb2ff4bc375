// PLACEHOLDER (branch issue8 only; delete at merge): the start-chain issue (3) writes the real
// controller. Only the handler CydeRelAntivirusReceiver posts to.
package com.cyderel.mobile.mobilesecurity.tiles;

public class BGMainTilesController {
    public static android.os.Handler handler;
}
