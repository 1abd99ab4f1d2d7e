/*
 * A lazily created shared waiter that serves customers from counters. orderFood picks a random
 * stocked counter, copies its dish onto the customer's cell and lowers the counter's state by one,
 * emptying the counter at zero. cleanup clears a cell's dish and dirty flag.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.ItemBase;

import java.util.List;

public class Waiter
{
	protected static Waiter instance;
	protected int lastItemServed;

	public static Waiter instance ()
	{
		if (instance == null) {
			instance = new Waiter ();
		}

		return instance;
	}

	public boolean canServeCustomer ()
	{
		return BoardManager.instance ().nonEmptyCounters ().size () > 0;
	}

	public void cleanup (Cell cell)
	{
		if (cell == null) {
			return;
		}
		
		cell.secondaryItemId = 0;
		cell.flags &= ~ItemBase.CELL_FLAG_DIRTY;

		cell.refreshView ();
	}
	
	public Item orderFood (Cell cell)
	{
		List<Cell> offers = BoardManager.instance ().nonEmptyCounters ();

		if (offers.size () > 0) {
			// Math.random is below 1, so the index stays within 0 to size - 1.
			Cell counter = offers.get ((int) (Math.random () * offers.size ()));
			Item item = (Item) counter.getSecondaryItem ();

			if (cell != null) {
				cell.secondaryItemId = item.id;
			}

			BoardManager.instance ().updateCounter (counter, counter.getState () - 1);

			if (counter.getState () <= 0) {
				counter.secondaryItemId = 0;
				counter.refreshView ();
			}

			return item;
		}

		return null;
	}
}
