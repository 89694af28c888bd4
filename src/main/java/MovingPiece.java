/* -------------------------------------------------------------------------------
MovingPiece
a small object that moves 8 pixels per step in one direction
until it passes its limit
------------------------------------------------------------------------------- */
class MovingPiece
{
        /**
         * direction picks the moving coordinate (0 up, 1 down, 2 left, 3 right); only limitY
         * counts for 0 and 1, only limitX for 2 and 3.
         */
        int                 direction;
        int                 x;
        int                 y;
        int                 startX;
        int                 startY;
        int                 limitX;
        int                 limitY;
        /* ---------------------------------------------------------------------------------------------------------
        direction
        ---------------------------------------------------------------------------------------------------------
            0   :  up
            1   :  down
            2   :  left
            3   :  right
        -------------------------------------------------------------------------------------------------------- */
    public MovingPiece(int direction,int startX,int startY,int limitX,int limitY)
    {
        this.direction=direction;
        this.startX=startX;
        this.startY=startY;
        this.limitX=limitX;
        this.limitY=limitY;
        x=this.startX;
        y=this.startY;
        // Vertical movers start 20 pixels right of startX, horizontal ones 20 pixels below startY;
        // the moving coordinate starts at its start value.
        if (direction==0) x+=20;
        if (direction==1) x+=20;
        if (direction==2) y+=20;
        if (direction==3) y+=20;
        }
        // move one step and return false once the limit is passed
    public boolean advance()
    {
        // The step comes before the test: going up from y 100 with limitY 90, the first call gives
        // 92 and true, the second 84 and false. Directions outside 0-3 never move and return true.
        if (direction==0){
            y-=8;
            if(y<limitY)
            return false;
        }
        if (direction==1){
            y+=8;
            if(y>limitY)
            return false;
        }
        if (direction==2){
            x-=8;
            if(x<limitX)
            return false;
        }
        if (direction==3){
            x+=8;
            if(x>limitX)
            return false;
        }
        return true;
    }
}
