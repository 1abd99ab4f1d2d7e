// Stand-in for the GL drawing layer: there is no GL context here, so gl accepts every GL10 call
// and draws nothing (calls that answer give 0 / false / null); SetState keeps the state flags.
package com.belratix.dolphin.drive;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class GLWrapper {
    public static GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                Class<?> t = method.getReturnType();
                if (t == boolean.class) {
                    return false;
                }
                if (t == int.class) {
                    return 0;
                }
                return null;
            });

    private static final Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();

    /** Render state by id: 0/1 blending, 20 depth test, 21 depth write. */
    public static void SetState(int state, boolean on) {
        states.put(state, on);
    }

    public static boolean GetState(int state) {
        Boolean on = states.get(state);
        return on != null && on;
    }
}
