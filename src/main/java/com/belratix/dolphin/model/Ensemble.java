/*
 * Describes one ensemble with its rewards, member items and mastery levels, and finds ensembles by
 * id in the shared game context list.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.ArrayList;
import java.util.List;

public class Ensemble extends ModelObject {

	
	public int id;
	public String name;
	public int rewardItemId;
	
	public int rewardExperience;
	public int rewardFp;
	public long rewardCash;
	
	public ArrayList<Object>  frequencies;
	public int frequency;
	
	public ArrayList<Object> items;
	public ArrayList<Object> quantities;
	
	public String requiredItemIds;
	
	public ArrayList<EnsembleMastery> masteries;
	
	
	
	/**
	 * Searches the context's ensembles in order and returns the first one whose id matches, or
	 * null when none does.
	 */
	public static Ensemble loadById( int itemId )
	{
		Ensemble ret = null;
		
		List<Ensemble> ensembles = GameContext.instance().ensembles;

		for( Ensemble ens:ensembles )
		{
			if ( ens.id == itemId )
			{
				ret = ens;
				break;
			}
		}
		
		return ret;
	}
	
	
	public boolean containsItem( int id )
	{
		for( Object itemIdObj: this.items )
		{
			// Items are stored as plain objects, so each is parsed from its text; an entry that is
			// not a number throws NumberFormatException.
			int itemId = Integer.parseInt( itemIdObj.toString() ) ;
			
			if ( id == itemId )
				return true;
		}
		
		return false;
		
	}
	
	/**
	 * Level is a zero-based index into masteries; a level at or past the list size gives null.
	 */
	public EnsembleMastery getMasteryAtLevel(int level ) {
		if ( this.masteries.size() <= level )
			return null;
		
		return this.masteries.get( level );
	}
	
	/**
	 * Returns the last mastery in the list, or null when the list is empty.
	 */
	public EnsembleMastery getMasteryAtMaxLevel() {
		int level = this.masteries.size();
		if ( level == 0 )
			return null;
		
		return this.masteries.get( ( level - 1 ) );
	}
}
