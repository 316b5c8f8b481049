/*
 * Draws single frames cut from one sprite-sheet image laid out as a grid of columns by rows. The
 * image loads at construction when preload is set, otherwise on the first draw, and load derives
 * the cell size from the image size and the grid. Each draw method clips to one cell and shifts
 * the whole sheet so the wanted cell lands inside the clip; drawAligned and drawCentered only
 * compute a position and then call draw and drawFrame.
 */
package com.ZenroDor.ProjectB4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 用于动画的图像类.
 * 载入一张由多帧组成的图像, 并按帧索引绘制其中的一帧.
 */
public class AnimatedImage{
    /**
     * 对齐绘制时使用的区域尺寸.
     */
    public int frameWidth=176,frameHeight=208;

    private int[] frameData;

    /**
     *  当前显示的帧索引.
     */
    private int frameIndex=0,frameCount=1;

    public boolean visible=false;
    private boolean paused=false;
    public int cellWidth=1,cellHeight=1,imageHeight=0;

    /**
     *  图像中帧的列数和行数.
     */
    public int columns=1,rows=1;

    /**
     * 存储图像资料的Image类.
     */
    public Image image,flipImage;

    /**
     * 图片加载状态.
     */
    private boolean loaded;
    private String path;

    /**
     * 动画中的时间表.
     */
    private int elapsed=0;
    public int imageWidth=0;
    /**
     * Takes height before width; the four-argument constructor keeps the 176 by 208 defaults for
     * the alignment box.
     */
    public AnimatedImage(String resourcePath,int frameCols,int frameRows,boolean preload,int height,int width){
        path=resourcePath;
        columns=frameCols;
        rows=frameRows;
        frameHeight=height;
        frameWidth=width;
        image = null;
        loaded = false;

        // if preload is set, then fetch the image now
        if (preload) {
            load();
        }
    }
      public AnimatedImage(String resourcePath,int frameCols,int frameRows,boolean preload)
    {
        path=resourcePath;
        columns=frameCols;
        rows=frameRows;
	
        image = null;
        loaded = false;

        // if preload is set, then fetch the image now
        if (preload)
        {
            load();
        }
    }
      /**
       * Drops the image so the next draw call loads it again from the same path.
       */
      public void  reset(){
		 image = null;
        loaded = false;
	      
      }
    public void draw(Graphics graphics,int xPos,int yPos){
        if(!loaded){
            this.load();
        }

        if(!loaded){
            /* 图像未加载时不绘制. */
            return;
        }
        int index=frameIndex;
        // The clip limits drawing to one cell, and it stays set to that cell after the method
        // returns.
        graphics.setClip(xPos, yPos, cellWidth, cellHeight);
        int col=index%columns;
        // The remainder is negative for a negative index, so it is flipped to a positive column.
        if(col<0){
            col=-col;
        }
        // Shifting the sheet left and up by the cell's column and row puts that cell at the clip;
        // with 4 columns, frame 6 is column 2, row 1, so the sheet is drawn at xPos-2*cellWidth,
        // yPos-cellHeight.
        int drawX=xPos-(col*cellWidth);
        int drawY=yPos-((index/columns)*cellHeight);
        graphics.drawImage(image, drawX, drawY,0);
    }

    public void drawAligned(Graphics graphics, int xPos, int yPos, int alignment){
        if(!loaded){
            this.load();
        }

        if(loaded){
            int alignedX=0;
            int alignedY=0;

            if((alignment&Graphics.BOTTOM) != 0){
                alignedY=frameHeight-cellHeight;
            }
            if((alignment&Graphics.RIGHT) != 0){
                alignedX=frameWidth-cellWidth;
            }
            // Checked after RIGHT, so HCENTER wins when both are set, as VCENTER does over BOTTOM;
            // with frameWidth 176 and cellWidth 16 the offset is 80.
            if((alignment&Graphics.HCENTER) != 0){
                alignedX=(frameWidth-cellWidth)/2;
            }
            if((alignment&Graphics.VCENTER) != 0){
                alignedY=(frameHeight-cellHeight)/2;
            }
            /* 显示帧 */
            draw(graphics, alignedX+xPos, alignedY+yPos);
        }
    }

    void drawCentered(Graphics g, int x, int y, int frame){
            drawFrame(g, x-(cellWidth>>1), y-(cellHeight>>1), frame);
    }

    public void drawFrame(Graphics graphics,int xPos,int yPos,int frame){
        if(!loaded){
            this.load();
        }

        if(loaded){
            int index=frame;
            graphics.setClip(xPos, yPos, cellWidth, cellHeight);
            int col=index%columns;
            if(col<0){
                col=-col;
            }
            int drawX=xPos-(col*cellWidth);
            int drawY=yPos-((index/columns)*cellHeight);
            graphics.drawImage(image, drawX, drawY,0);
        }
    }

    public boolean load(){
        try{
            image = Image.createImage(path);
            imageWidth=image.getWidth();
	    imageHeight=image.getHeight();
            // Integer division drops leftover pixels, so a 100-pixel-wide image with 3 columns
            // gives 33-pixel cells.
            cellWidth = imageWidth / columns;
            cellHeight = imageHeight / rows;
            loaded = true;

        }
        catch(Exception e){
            // On any failure loaded stays false, so every later draw call tries loading again.
            loaded = false;
        }

        return loaded;
    }
}
/*end of animation widget*/
