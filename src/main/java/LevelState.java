class LevelState {
        int                     building;
        boolean                 fogged;
        int                     index;
        int                     owner;
        boolean                 showBar;
        int                     timer;
        boolean                 buildable;
        // Set when a player building is first completed; placing a new one clears it.
        boolean                 finished;
        public LevelState(){
                // Starts fogged, with no bar and not buildable, with index, owner and timer at 0;
                // building starts at -1, unlike index.
                index                   = 0;
                buildable               = false;
                timer                   = 0;
                owner                   = 0;
                fogged                  = true;
                building                = -1;
                showBar                 = false;
        }
}
