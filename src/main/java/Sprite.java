/* ---------------------------------------------------------------------------------------------------------
 - Sprite Class
   a unit placed on the tile map
o   kind (0-3) selects speed and range
o   side is 0 for the player, 1 for the enemy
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
    int               side;
    int               pixelX;
    int               pixelY;
    boolean           immobile;
    int               attackFrame;
    int               facing;
    boolean           busy;
    int               speed;
    int               mineTicks;
    int               range;
    int               pose;
    int               maxEnergy;
    int               energy;
    boolean           selected;
    /**
     * Field initialisers run before the constructor body, so pixelX and pixelY below are built
     * with 24.
     */
    int               tileSize=24;
    /* ---------------------------------------------------------------------------------------------------------
       create a Sprite object at the given tile
       --------------------------------------------------------------------------------------------------------- */
    Sprite(int spriteType, int cellX, int cellY, int side, int spriteFacing )
    {
    kind =spriteType;
    this.side=side;
    // Tile 3 starts at pixel 72.
    pixelX=cellX*tileSize;
    pixelY=cellY*tileSize;
    col =cellX;
    row =cellY;
    facing =spriteFacing;
    // kind 0: speed 3, range 2; kind 1: speed 4, range 3; kind 2: speed 6, range 3; kind 3: speed
    // 3, range 4. Other kinds keep speed and range at 0.
    if (kind ==0)
    {
        speed=3;
        range=2;
    }
        if (kind ==1)
        {
            speed=4;
            range=3;
        }
        if(kind==2)
        {
            speed=6;
            range=3;
        }
        if (kind ==3)
        {
        speed=3;
        range=4;
    }
        selected=false;
    maxEnergy=100;
    energy=maxEnergy;
    busy=false;
    immobile=false;
    pose=0;
    mineTicks=0;
        attackFrame=0;
    }
    // tile column; when facing 0 or 2 the position is offset by the sprite speed
    int tileX()
    {
     if(facing ==1||facing ==3)
    return(pixelX/tileSize);
    // For facing 0 or 2 the pixel is pushed by tileSize-2*speed before dividing; speed 4 at pixelX
    // 60 gives (60+16)/24 = 3, while facing 1 gives 60/24 = 2.
    if (facing ==0||facing ==2)
    return((pixelX+tileSize-2*speed)/tileSize);
    // Any facing outside 0-3 maps to tile 0.
    return 0;
    }
    // tile row; when facing 0 or 2 the position is offset by the sprite speed
      int tileY()
    {
        if (facing ==1||facing ==3)
    return(pixelY/tileSize);
        if (facing ==0||facing ==2)
    return ((pixelY+tileSize-2*speed)/tileSize);
        // Any facing outside 0-3 maps to tile 0.
        return 0;
    }
}
