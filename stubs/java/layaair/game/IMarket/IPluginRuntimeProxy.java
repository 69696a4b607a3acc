/*
 * Stand-in for the LayaAir engine, which can't be had here: what the engine asks of the app
 * that hosts it.
 */
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
    /** A value the engine needs from its host, such as "CacheDir"; null when the host has none. */
    String laya_get_value(String key);

    /** The engine has stopped; the host ends the game. */
    void laya_stop_game_engine();
}
