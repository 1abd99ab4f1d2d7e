/*
 * Draws the placement cursor as one square billboard that follows the cell attached to a Cursor
 * model, and tints it by whether that spot is valid. refresh runs four steps in order: move to the
 * attached cell, show or hide, pick the texture and size from the item's cursor key, then set the
 * colour. It then asks the attached cell to refresh its own view. showingCursor and showingItemId
 * remember what the billboard last showed, so the texture is set up again only when visibility or
 * the item id changes.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;

public class CursorDriveStar extends DriveStar {
    /**
     * Created on the first call to billboard() and stays null until then.
     */
    private FarmBillboardPrimitive billboard = null;
    /**
     * Whether the billboard currently shows a cursor texture; updateVisibility acts only when this
     * differs from whether a cell is attached.
     */
    private boolean showingCursor = false;
    /**
     * Id of the item whose cursor key last configured the billboard; updateTexture compares
     * against it so the texture is not reloaded on every refresh.
     */
    private int showingItemId = 0;

    public CursorDriveStar(DriveModel model) {
        super(model);
    }

    /**
     * Returns the billboard, creating it on first use on layer 699 with the same "empty" texture
     * that updateVisibility uses to hide the cursor.
     */
    public FarmBillboardPrimitive billboard() {
        if (this.billboard == null) {
            this.billboard = new FarmBillboardPrimitive(this);
            this.billboard.setLayer(699);
            this.billboard.setTextureFile("empty");
        }
        return this.billboard;
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[]{this.billboard};
    }

    /**
     * Returns the model cast to Cursor, or null for any other model; the other methods here use
     * the result without a null check, so this view expects a Cursor model.
     */
    public Cursor cursor() {
        if (getModel() instanceof Cursor) {
            return (Cursor) getModel();
        }
        return null;
    }

    @Override
    public void refresh() {
        // Visibility runs before texture: when the cursor appears, updateVisibility records the
        // item id and sets up the billboard, so updateTexture then finds the same id and skips a
        // second setup.
        updatePosition();
        updateVisibility();
        updateTexture();
        updateColor();
        if (cursor().getAttachedCell() != null) {
            cursor().getAttachedCell().refreshView();
        }
    }

    /**
     * Maps a cursor key to a texture, a square size and an x/z offset from the cell position; keys
     * not listed fall through to the "empty" texture, width 1.1 and no offset. For example "2x4"
     * gives width and height 4.1 and offset (-0.63, 0, -0.65), while "4x2" swaps the two offsets.
     */
    public void setupBillboardWithCursorKey(String cursorKey) {
        float width = 1.1f;
        float xOffset = 0.0f;
        float zOffset = 0.0f;
        String texture = "empty";
        if (cursorKey.equals("1x1")) {
            texture = "select1x1.s8i";
        } else if (cursorKey.equals("0_5x0_5")) {
            texture = "select0_5x0_5.s8i";
            width = 0.7f;
            xOffset = -0.12f;
            zOffset = -0.12f;
        } else if (cursorKey.equals("0_5x1")) {
            texture = "select0_5x1.s8i";
            xOffset = -0.25f;
            zOffset = -0.3f;
        } else if (cursorKey.equals("1x0_5")) {
            texture = "select1x0_5.s8i";
            xOffset = -0.3f;
            zOffset = -0.25f;
        } else if (cursorKey.equals("2x2")) {
            texture = "select2x2.s8i";
            width = 2.2f;
            zOffset = 0.03f;
            xOffset = 0.03f;
        } else if (cursorKey.equals("1_5x0_5")) {
            texture = "select1_5x0_5.s8i";
            xOffset = 0.24999997f;
            zOffset = -0.25f;
        } else if (cursorKey.equals("0_5x1_5")) {
            texture = "select0_5x1_5.s8i";
            xOffset = -0.25f;
            zOffset = 0.24999997f;
        } else if (cursorKey.equals("2x4")) {
            texture = "select2x4.s8i";
            width = 4.1f;
            xOffset = -0.63f;
            zOffset = -0.65f;
        } else if (cursorKey.equals("4x2")) {
            texture = "select4x2.s8i";
            width = 4.1f;
            xOffset = -0.65f;
            zOffset = -0.63f;
        } else if (cursorKey.equals("4x4")) {
            texture = "select4x4.s8i";
            width = 4.1f;
            xOffset = 0.35f;
            zOffset = 0.35f;
        } else if (cursorKey.equals("2x1")) {
            texture = "select2x1.s8i";
            width = 2.2f;
            xOffset = -0.48999998f;
            zOffset = -0.39000002f;
        } else if (cursorKey.equals("1x2")) {
            texture = "select1x2.s8i";
            width = 2.2f;
            xOffset = -0.39000002f;
            zOffset = -0.48999998f;
        } else if (cursorKey.equals("3x3")) {
            texture = "select3x3.s8i";
            width = 4.3f;
            xOffset = -0.6f;
            zOffset = -0.6f;
        } else if (cursorKey.equals("1x3")) {
            texture = "select1x3.s8i";
            width = 4.4f;
            xOffset = -1.25f;
            zOffset = -2.4f;
        } else if (cursorKey.equals("3x1")) {
            texture = "select3x1.s8i";
            width = 4.3f;
            xOffset = -2.3f;
            zOffset = -1.2f;
        }
        // billboard() makes sure the billboard exists, so the lines after it can use the field
        // directly.
        billboard().setTextureFile(texture);
        this.billboard.setOffset(Vertex.make(xOffset, 0.0f, zOffset));
        this.billboard.width = width;
        // Height is always set to the width, so every cursor billboard is square.
        this.billboard.height = width;
    }

    /**
     * Picks the tint by the first rule that matches. White: unstore mode while the cursor is not
     * moving, item id 2 at a valid point, or a wall decoration while wall items are not being
     * placed. Fully transparent: ground tiles in market tab mode. Then red for an invalid point,
     * yellow for a warning, and green otherwise. With no attached cell, a fresh Item is used so
     * the checks still have an item.
     */
    public void updateColor() {
        Item item;
        if (cursor().getAttachedCell() == null) {
            item = new Item();
        } else {
            item = cursor().getAttachedCell().getItem();
        }
        if ((CallCenter.getGameActivity().mode == GameActivity.MODE_UNSTORE && !cursor().currentlyMoving) || ((item.id == 2 && cursor().cursorValidAtCurrentPoint()) || (item.isWallDecoration() && !CallCenter.getGameActivity().isPlacingWallItems()))) {
            billboard().color.set(255, 255, 255, 255);
        } else if (item.isGroundTile() && CallCenter.getGameActivity().isMarketTabMode()) {
            billboard().color.set(0, 0, 0, 0);
        } else if (!cursor().cursorValidAtCurrentPoint()) {
            billboard().color.set(255, 0, 0, 255);
        } else if (cursor().cursorWarningAtCurrentPoint()) {
            billboard().color.set(255, 255, 0, 255);
        } else {
            billboard().color.set(0, 255, 0, 255);
        }
    }

    /**
     * Places the billboard at the attached cell's coordinates divided by 120, with y fixed at 0; a
     * cell at x 240, z 360 lands at (2, 0, 3). Without an attached cell the position stays where
     * it was.
     */
    public void updatePosition() {
        CellBase cell = cursor().getAttachedCell();
        if (cell != null) {
            Vertex newPosition = Vertex.make(cell.x / 120.0f, 0.0f, cell.z / 120.0f);
            // Writes only when the position differs, so refreshes where the cursor has not moved
            // leave the position untouched.
            if (!this.position.equals(newPosition)) {
                this.position.set(newPosition);
            }
        }
    }

    /**
     * Reconfigures the billboard only when the item id differs from the one last shown; with no
     * attached cell, the id of a new Item is compared instead.
     */
    public void updateTexture() {
        ItemBase item;
        if (cursor().getAttachedCell() == null) {
            item = new Item();
        } else {
            item = cursor().getAttachedCell().getItem();
        }
        if (this.showingItemId != item.id) {
            setupBillboardWithCursorKey(item.cursorKey());
            this.showingItemId = item.id;
        }
    }

    /**
     * Acts only on a change of visibility. Appearing sets up the billboard from the attached
     * cell's item and records its id; disappearing swaps in the "empty" texture. Both branches
     * store the new state, so the next refresh with the same visibility does nothing here.
     */
    public void updateVisibility() {
        boolean visible = cursor().getAttachedCell() != null;
        if (this.showingCursor != visible) {
            if (visible) {
                ItemBase item = cursor().getAttachedCell().getItem();
                this.showingItemId = item.id;
                setupBillboardWithCursorKey(item.cursorKey());
            } else {
                billboard().setTextureFile("empty");
            }
            this.showingCursor = visible;
        }
    }
}
