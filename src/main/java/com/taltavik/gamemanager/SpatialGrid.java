/*
 * Buckets colliders, polygons and game entities into a uniform grid so lookups touch only nearby
 * cells. The constructor sizes a row-major cell array from the world rectangle. Each insert method
 * takes an object's bounds and turns them into cell IDs with getCellIDsForRect, which builds on
 * getCellIndex; it then stores the IDs on the object and adds the object to each listed cell.
 * getCellIDs and getCellIDsAt both reshape the shared boundingBox, so each overwrites the other's
 * rectangle. After dispose the cell array is null, so no insert, query or render may follow.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.camera.CameraManager;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.debug.GameLog;
import collision.PolygonCollider;

public class SpatialGrid
{
    public GridCell[] cells; // flattened row-major array of cells
    /**
     * Cell size is 1.2 times the screen size per axis, read when the grid is created, so a
     * screen-sized rectangle spans at most two cells in each axis.
     */
    public int cellWidth = (int) (GameManager.screenWidth * 1.2f);
    public int cellHeight = (int) (GameManager.screenHeight * 1.2f);
    public int rows = 1;        //# of rows
    public int columns = 1;    //# of columns
    public boolean disposed = false;
    public float originX;                                 // x-coord of top-left of whole grid
    public float originY;                                 // y-coord of top-left of whole grid
    public ScalableRect boundingBox = new ScalableRect(); //help save GC with getCellIDs

    public float gridHeight;
    public float gridWidth;

    public SpatialGrid(float x, float y, float width, float height) {
        this.originX = x;
        this.originY = y;
        this.gridHeight = height;
        this.gridWidth = width;

        // Ceiling keeps a partial last row and column; e.g. 1200x600 cells over a 3000x1000 world
        // give 3 columns and 2 rows, 6 cells.
        rows = (int)Math.ceil(height / cellHeight);
        columns = (int)Math.ceil(width / cellWidth);

        cells = new GridCell[rows * columns];

        for( int i = 0; i < cells.length; i++ )
        {
            cells[i] = new GridCell(i, columns, cellWidth, cellHeight, x, y);
        }
    }

    /**
     * CALL THIS METHOD BEFORE DESTROYING ANY OBJECT
     * This is to avoid Circular Reference in GC
     */
    public void dispose() {

        if (disposed) {
            return;
        }

        disposed = true;

        cells = null;
        if(boundingBox != null)
            boundingBox.resetFlag();
        boundingBox = null;

        disposed = false;
    }

    /**
     * Clamps the collider's bounds to the grid and adds it to every cell it covers.
     */
    public void insertSprite( PolygonCollider polygon )
    {

        // Bounds are clamped in place on the collider, one unit inside the grid edge, so the
        // corner cells computed below stay in range; e.g. a width of 3000 with 1000-wide cells
        // maps x = originX + 3000 to column 3, one past the last.
        if(polygon.minX < originX)
            polygon.minX = originX+1;

        if(polygon.maxX > originX+gridWidth)
            polygon.maxX = originX+gridWidth-1;

        if(polygon.minY < originY)
            polygon.minY = originY+1;

        if(polygon.maxY > originY+gridHeight)
            polygon.maxY = originY+gridHeight-1;
        int[] cellIDs = getCellIDsForRect( polygon.minX, polygon.maxX, polygon.minY, polygon.maxY  );
        polygon.meshIndices = cellIDs;

        for( int j = 0; j < cellIDs.length; j++ )
        {
            int cellID = cellIDs[j];

            if( cellID >= 0 )
            {
                cells[cellID].addCollider(polygon);
            }
        }
    }

    /**
     * Clamps the entity's bounds to the grid and adds it as a polygon to every cell it covers.
     */
    public void insertPolygon( GameEntity gameEntity)
    {
        if(gameEntity.left < originX) gameEntity.left = originX+1;
        if(gameEntity.right > originX+gridWidth) gameEntity.right = originX+gridWidth-1;
        if(gameEntity.top < originY) gameEntity.top = originY+1;
        if(gameEntity.bottom > originY+gridHeight)  gameEntity.bottom = originY+gridHeight-1;

        int[] cellIDs = getCellIDsForRect(gameEntity.left, gameEntity.right, gameEntity.top, gameEntity.bottom );

        for( int j = 0; j < cellIDs.length; j++ )
        {
            // An ID past the cell array throws here; the entity is logged and flagged for removal,
            // and the loop goes on with the remaining IDs.
            try {
                int cellID = cellIDs[j];

                if( cellID >= 0 )
                {
                    cells[cellID].addPolygon(gameEntity);
                }
            } catch (Exception e) {
                DebugManager.logInfo("Not inside grid Name "+ gameEntity.name);
                gameEntity.setRemove(true);

            }
        }
        gameEntity.cellID = cellIDs;

    }



    public void addGameObjectToCells(GameEntity gameObject)
    {
        int[] cellIDs = new int[0];

        // getCellIDsForRect allocates an array sized by the rectangle's span in cells, so a huge
        // or unset bounding box can exhaust memory; that error is caught and the entity is left
        // with an empty ID list.
        try {
            cellIDs = getCellIDsForRect( gameObject.left, gameObject.right, gameObject.top, gameObject.bottom );
        }
        catch(OutOfMemoryError e){
            DebugManager.logInfo("getCellIDForPolygon ERROR: " + gameObject);
            GameLog.logVerbose("BoundingBox possibly missing: " + gameObject + ", " + gameObject.animation.platformObject.skeletonPath + ", anim: " + PlatformService2.getCachedString(gameObject.animation.animationId));
            e.printStackTrace();
        }
        // IDs are recorded before the shouldAddGameObjectToCell check, so an entity that opts out
        // still knows which cells it overlaps.
        gameObject.cellID = cellIDs;

        if(gameObject.shouldAddGameObjectToCell()==false)
            return;

        for( int j = 0; j < cellIDs.length; j++ )
        {
            int cellID = cellIDs[j];
            // No clamping happens in this method, so out-of-range IDs are filtered here instead.
            if( cellID >= 0 && cellID < cells.length )
            {
                cells[cellID].addGameObject(gameObject);
            }
        }
    }

    public int[] getCellIDsAt( float x, float y ) {

        CameraManager.followRect(boundingBox);
        boundingBox.setScale(x, y);

        return getCellIDsForRect(boundingBox.getLeftEdge(), boundingBox.getRightEdge(), boundingBox.getTopEdge(), boundingBox.getBottomEdge());
    }

    public GridCell getCell( int cellID )
    {

        return cells[cellID];
    }

    public int getCellIndex( float posX, float posY )
    {
        // Casting truncates toward zero, so a point up to one cell left of or above the origin
        // still maps to column or row 0; e.g. (int)(-0.5) is 0.
        int cellX = (int) ((posX - originX) / cellWidth);
        int cellY = (int) ((posY - originY)  / cellHeight);
        int cellID = cellX  + cellY * columns;
        return cellID;
    }

    /**
     * Returns the IDs of all cells covered by the given rectangle.
     *
     * @param left
     * @param right
     * @param top
     * @param bottom
     * @return
     */
    public int[] getCellIDsForRect( float left, float right, float top, float bottom ) {

        // Corners are read as top-left, bottom-left and top-right, so left <= right and top <=
        // bottom are expected.
        int one = getCellIndex(left, top);

        int two = getCellIndex(left, bottom);

        int three = getCellIndex(right, top);

        //This would be the 1-cell corner case
        if( one == two  && two == three ) {

            return new int[]{one};
        }

        // sideA is the column span, since both corners share a row; sideB is the row span times
        // columns, since both corners share a column.
        int sideA = Math.abs(one - three);
        int sideB = Math.abs(one - two);

        // Example with 3 columns: a rectangle from cell 0 to cell 4 gives one=0, two=3, three=1,
        // sideA=1, sideB=3, so 2*2=4 IDs.
        int cellIDs = ((sideA + 1) *  ((sideB / columns) + 1));

        int[] calculatedCellIDs = new int[cellIDs];
        int c = 0;
        int w = one;
        int column = 0;

        // Walks column by column from the top-left cell, stepping down by columns for each row;
        // the example above yields 0, 3, 1, 4.
        do {
            int  h = w;

            calculatedCellIDs[c++] =  h;


            for( int k = 1; k < sideB / columns + 1; k++ )
            {
                h += columns;

                calculatedCellIDs[c++] = h;
            }

            w += 1;

        } while( ++column < sideA + 1 );

        return calculatedCellIDs;
    }

    public int[] getCellIDs( )
    {
        CameraManager.followRect(boundingBox);

        return getCellIDsForRect( boundingBox.getLeftEdge(), boundingBox.getRightEdge(), boundingBox.getTopEdge(), boundingBox.getBottomEdge() );
    }

    public boolean isValidCell( int cellID )
    {
        if( cellID >= 0 && cellID < cells.length )
        {
            return true;
        }

        return false;
    }


    public void render( PolygonSpriteBatch spriteBatch, Vec3 renderPoint )
    {

        for(int i = 0; i < cells.length; i++ )
        {

            cells[i].render( spriteBatch, renderPoint);

        }
    }
}
