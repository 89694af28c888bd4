/* ---------------------------------------------------------------------------------------------------------
 - Sprite Class
   a unit placed on the tile map
o   kind (0-3) selects size and frameMax
o   variant is the selected variant
o   pixelX and pixelY are the coordinates in pixels, col and row the tile coordinates
o   tileSize is the side of one tile in pixels
o   facing (0-3) is the facing direction
o   energy starts at maxEnergy
--------------------------------------------------------------------------------------------------------- */
class Sprite
{
    int               col;
    int               row;
    int               kind;
    int               variant;
    int               pixelX;
    int               pixelY;
    boolean           flip;
    int               animFrame;
    int               facing;
    boolean           stun;
    int               size;
    int               animTimer;
    int               frameMax;
    int               pose;
    int               maxEnergy;
    int               energy;
    boolean           active;
    /**
     * Field initialisers run before the constructor body, so pixelX and pixelY below are built
     * with 24.
     */
    int               tileSize=24;
    /* ---------------------------------------------------------------------------------------------------------
       create a Sprite object at the given tile
       --------------------------------------------------------------------------------------------------------- */
    Sprite(int spriteType, int cellX, int cellY, int variant, int spriteFacing )
    {
    kind =spriteType;
    this.variant=variant;
    // Tile 3 starts at pixel 72.
    pixelX=cellX*tileSize;
    pixelY=cellY*tileSize;
    col =cellX;
    row =cellY;
    facing =spriteFacing;
    // kind 0: size 3, 2 frames; kind 1: size 4, 3 frames; kind 2: size 6, 3 frames; kind 3: size
    // 3, 4 frames. Other kinds keep size and frameMax at 0.
    if (kind ==0)
    {
        size=3;
        frameMax=2;
    }
        if (kind ==1)
        {
            size=4;
            frameMax=3;
        }
        if(kind==2)
        {
            size=6;
            frameMax=3;
        }
        if (kind ==3)
        {
        size=3;
        frameMax=4;
    }
        active=false;
    maxEnergy=100;
    energy=maxEnergy;
    stun=false;
    flip=false;
    pose=0;
    animTimer=0;
        animFrame=0;
    }
    // tile column; when facing 0 or 2 the position is offset by the sprite size
    int tileX()
    {
     if(facing ==1||facing ==3)
    return(pixelX/tileSize);
    // For facing 0 or 2 the pixel is pushed by tileSize-2*size before dividing; size 4 at pixelX
    // 60 gives (60+16)/24 = 3, while facing 1 gives 60/24 = 2.
    if (facing ==0||facing ==2)
    return((pixelX+tileSize-2*size)/tileSize);
    // Any facing outside 0-3 maps to tile 0.
    return 0;
    }
    // tile row; when facing 0 or 2 the position is offset by the sprite size
      int tileY()
    {
        if (facing ==1||facing ==3)
    return(pixelY/tileSize);
        if (facing ==0||facing ==2)
    return ((pixelY+tileSize-2*size)/tileSize);
        // Any facing outside 0-3 maps to tile 0.
        return 0;
    }
}
