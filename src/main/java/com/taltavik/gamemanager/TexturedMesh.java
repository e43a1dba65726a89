/*
 * Holds a flat float vertex array, a short index array and a Bitmap texture, with vertices edited
 * in place.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class TexturedMesh {
    public float[] vertices;

    public short[] indices;

    public Bitmap texture;

    public boolean dirty = false;

    public TexturedMesh( ) {
    }


    /**
     * index is an array offset, not a vertex number: x and y sit at index and index+1, texture
     * coordinates at index+3 and index+4.
     */
    public void setTexCoord(int index, float x, float y)
    {
        int vertexStart = index ;
        vertices[vertexStart + 3 ] = x;
        vertices[vertexStart + 4 ] = y;
    }

    public void setPosition(int index, float x, float y)
    {
        int vertexStart = index ;
        vertices[vertexStart ] = x;
        vertices[vertexStart + 1 ] = y;
    }

    public TexturedMesh(float[] vertices, short[] indices, Bitmap texture) {
        this.vertices = vertices;
        this.indices = indices;
        this.texture = texture;
    }
}
