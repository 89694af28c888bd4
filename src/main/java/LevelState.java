class LevelState {
        int                     lastIndex;
        boolean                 active;
        int                     index;
        int                     count;
        boolean                 won;
        int                     timer;
        boolean                 dirty;
        // Set when a player building is first completed; placing a new one clears it.
        boolean                 finished;
        public LevelState(){
                // Starts active, not won and not dirty, with index, count and timer at 0;
                // lastIndex starts at -1, unlike index.
                index                   = 0;
                dirty                   = false;
                timer                   = 0;
                count                   = 0;
                active                  = true;
                lastIndex               = -1;
                won                     = false;
        }
}
