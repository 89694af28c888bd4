// Bounds
class Bounds
{
    /**
     * Top-left corner in posX and posY, size in boxWidth and boxHeight; the constructor copies its
     * four arguments unchecked.
     */
    public int      posX;
    public int      posY;
    public int      boxWidth;
    public int      boxHeight;
	/*------------------------------------------------------------
	Constructor
	------------------------------------------------------------*/
    public Bounds(int x, int y, int width, int height)
    {
        posX                    = x;
        posY                    = y;
        boxWidth                = width;
        boxHeight               = height;
    }
}
