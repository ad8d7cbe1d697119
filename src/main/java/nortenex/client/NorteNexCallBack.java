package nortenex.client;

/**
 * The business handling callback that NorteNexService sets on a CallBusinessCmd; GsonUtil skips it.
 */
public interface NorteNexCallBack {
}
