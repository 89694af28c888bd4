/*
 * Advances the battle by one step per timer run, doing nothing while the canvas menu is active, so
 * every counter pauses then. Each run updates units, reveals tiles around player units, finishes
 * training and repaints; run counters time the slower events: spawning, setting fogShown back,
 * dropping the oldest effect and ending highlight flashing.
 */
import java.util.TimerTask;

class GameTickTask extends TimerTask{
        int                     spawnTimer;
        int                     refillTimer;
        BattleCanvas            game;
        int                     removeTimer;
        int                     flashTimer;
        public GameTickTask(BattleCanvas currentGame){
                game                    = currentGame;
                spawnTimer              = 0;
                refillTimer             = 0;
                removeTimer             = 0;
                flashTimer              = 0;
        }
        public void run(){
                if(!game.menuActive){
                    // The test comes before the increment, so the first spawn falls on run 41 and
                    // later ones every 40 runs.
                    if(spawnTimer==40){
                        game.spawnTick();
                        spawnTimer=0;
                    }
                    spawnTimer++;
                    game.updateUnits();
                    game.revealForPlayerUnits();
                    game.finishTraining();
                    if(game.empire.fogShown==false){
                    // fogShown comes back after 60 counted runs (61 the first time), counted only
                    // while it is false.
                    if(refillTimer==60){
                        game.empire.fogShown    = true;
                        refillTimer             = 0;
                        }
                        refillTimer++;
                    }
                    if(removeTimer==100){
                        // On run 101 and every 100 runs after, the oldest effect at index 0 is
                        // removed; an empty list only resets the counter.
                        if(game.effects.size()>0)
                        game.effects.removeElementAt(0);
                        removeTimer             = 0;
                    }
                    removeTimer++;
                    if(game.showHighlights)
                        flashTimer++;
                    if(flashTimer==40){
                        flashTimer              = 0;
                        game.showHighlights     = false;
                    }
                    game.repaint();
                    game.serviceRepaints();
                }
        }
}
