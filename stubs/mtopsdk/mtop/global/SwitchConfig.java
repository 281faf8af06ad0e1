// Stand-in for the mtop SDK's global switches.
package mtopsdk.mtop.global;

public class SwitchConfig {
    private static final SwitchConfig instance = new SwitchConfig();
    private volatile boolean globalSpdySwitchOpen = true;

    public static SwitchConfig getInstance() {
        return instance;
    }

    public void setGlobalSpdySwitchOpen(boolean open) {
        globalSpdySwitchOpen = open;
    }
}
