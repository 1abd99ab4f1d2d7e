package com.belratix.app.controllers.InputHandling;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.view.CursorDriveStar;

/**
 * The placement cursor: a cell that follows the player's taps until it is placed. For a new item
 * it holds a phantom cell; for a board cell being moved, a phantom copy of it (currentlyMoving).
 */
public class Cursor extends DriveModel {
    private static Cursor instance;
    private Cell attachedCell;
    private Cell movingCell;
    private boolean allowedOutside;
    public boolean currentlyMoving;

    public static Cursor instance() {
        if (instance == null) {
            instance = new Cursor();
        }
        return instance;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new CursorDriveStar(this);
    }

    public CellBase getAttachedCell() {
        return attachedCell;
    }

    /** The board cell being moved, or null. */
    public Cell getMovingCell() {
        return movingCell;
    }

    /** Attaches a phantom cell, or a board cell to move (null lets go). */
    public void setAttachedCell(Cell cell) {
        movingCell = cell != null && !cell.phantom ? cell : null;
        currentlyMoving = movingCell != null;
        if (currentlyMoving) {
            cell = new Cell(cell.getPoint(), cell.itemId);
            cell.phantom = true;
        }
        attachedCell = cell;
        refreshView();
        if (CallCenter.getGameActivity() != null) {
            CallCenter.getGameActivity().refreshCellActions();
        }
    }

    public void setAllowedOutside(boolean allowedOutside) {
        this.allowedOutside = allowedOutside;
    }

    /** Moves the attached cell to a grid square (kept on the board unless allowed outside). */
    public void moveTo(Vertex point) {
        if (attachedCell == null) {
            return;
        }
        Board board = Board.currentBoard();
        int x = (int) Math.floor(point.x), z = (int) Math.floor(point.z);
        if (!allowedOutside) {
            x = Math.max(0, Math.min(x, board.width / 120 - 1));
            z = Math.max(0, Math.min(z, board.height / 120 - 1));
        }
        attachedCell.x = x * 120;
        attachedCell.z = z * 120;
        refreshView();
    }

    public boolean cursorValidAtCurrentPoint() {
        if (attachedCell == null) {
            return false;
        }
        Item item = attachedCell.getItem();
        Vertex point = attachedCell.getPoint();
        Board board = Board.currentBoard();
        if (item.isGroundTile()) {
            GroundFeature ground = (GroundFeature) board.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
            return ground != null && ground.tileAt((int) point.x, (int) point.z) != null;
        }
        if (item.isWallTile() || item.isWallDecoration()) {
            return point.x <= 0 || point.z <= 0;
        }
        if (currentlyMoving) {
            return board.isFree(point, attachedCell.width, attachedCell.height, movingCell);
        }
        return BoardManager.instance().canAddCell(point, attachedCell.itemId);
    }

    /** A chair with no dining table beside it: no customer will sit on it. */
    public boolean cursorWarningAtCurrentPoint() {
        if (attachedCell == null || !attachedCell.getItem().isChair()) {
            return false;
        }
        Vertex point = attachedCell.getPoint();
        int[][] directions = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };
        for (int[] d : directions) {
            CellBase next = Board.currentBoard().getCell(Vertex.make(point.x + d[0], 0, point.z + d[1]));
            if (next != null && next.getItem().isDiningTable()) {
                return false;
            }
        }
        return true;
    }
}
