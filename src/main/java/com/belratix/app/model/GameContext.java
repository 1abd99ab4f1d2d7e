/*
 * Lazily creates one shared game context, set to the home board on first use; later calls return
 * the same object.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GameContextBase;

public class GameContext extends GameContextBase
{
	private static GameContext instance;

	public static GameContext instance ()
	{
		if (instance != null) {
			return instance;
		} else {
			instance = new GameContext ();

			instance.setBoardType (CurrentBoardType.Home);

			return instance;
		}
	}
}
