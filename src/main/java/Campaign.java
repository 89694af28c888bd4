/*
 * Builds the six campaign stages as data and hands each one to a battle screen that all stages
 * share. runStage maps a zero-based level number to one builder. Each builder fills a
 * rows-by-columns grid with fresh LevelState cells and writes tile indices into chosen cells. In
 * stages two to six it also gives every index-22 cell a starting timer, and in most stages it
 * marks a few cells with a building, timer 24 and owner 1. It then lists starting units as Sprite
 * objects in a Vector, pairs op codes with text lines, and calls loadLevel on empire.cachedScreen.
 * That screen is created the first time a stage needs it and reused by every later stage, so
 * across calls the only shared state is the Empire and its cached screen.
 */
import java.util.Vector;

/**
 * Holds only the Empire it was built with. Every builder reads that object's cachedScreen and may
 * set it, so a Campaign needs a non-null Empire before any stage is built, or the first
 * cachedScreen access throws a NullPointerException.
 */
public class Campaign {
    /**
     * The builders use this object in two ways: as the holder of the cached BattleCanvas, and as
     * the constructor argument when that canvas must be created.
     */
    Empire empire;
    /**
     * Stores the Empire and builds nothing; no grid or canvas exists until runStage or one of the
     * buildStage methods is called.
     */
    public Campaign(Empire empire){
        this.empire = empire;
    }
    /**
     * Dispatches on a zero-based level: 0 builds stage one and 5 builds stage six. There is no
     * default branch, so a negative level or one above 5 builds nothing and leaves the cached
     * screen as it was. Example: runStage(3) reaches case 3 and calls buildStage4, which passes 4
     * as the stage number to loadLevel.
     */
    public void runStage(int level){
        
        switch( level ){
        case 0: buildStage1(); break;
        case 1: buildStage2(); break;
        case 2: buildStage3(); break;
        case 3: buildStage4(); break;
        case 4: buildStage5(); break;
        case 5: buildStage6(); break;
        }      
    }    

    /**
     * Builds the opening stage on a grid 10 columns wide and 12 rows high. It places no cell with
     * index 22, so unlike later stages it needs no timer pass. It passes 0 as the fifth loadLevel
     * argument, where the later stages pass 1000 or 2000.
     */
    public void buildStage1(){
        

        int xLen = 10;
        int yLen = 12;
        // The array is indexed grid[row][column], with yLen rows of xLen cells. The first
        // subscript in every write below must stay under 12 and the second under 10; the largest
        // used here, grid[11][4] and grid[7][9], both fit.
        LevelState [][] grid = new LevelState[yLen][xLen];
        // new LevelState[yLen][xLen] holds only null references, so every cell must be filled
        // before any field is written. Without this loop the first index assignment would throw a
        // NullPointerException. Cells that are never written below keep whatever LevelState's
        // constructor gives them.
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                grid[i][j] = new LevelState();
            }
        }  
        // Hand-placed tile indices, sorted by the second subscript, which climbs from 0 to 9 while
        // the rows within each column are set. Values here lie between 1 and 27 and leave out 10
        // to 19 and 22. Any cell not listed keeps its constructor default.
        grid[6][0].index = 27;
        grid[10][0].index = 3;
        grid[11][0].index = 9;
        grid[5][1].index = 6;
        grid[6][1].index = 27;
        grid[7][1].index = 5;
        grid[8][1].index = 21;
        grid[10][1].index = 3;
        grid[11][1].index = 9;
        grid[3][2].index = 6;
        grid[4][2].index = 2;
        grid[5][2].index = 2;
        grid[6][2].index = 9;
        grid[7][2].index = 4;
        grid[10][2].index = 3;
        grid[11][2].index = 9;
        grid[2][3].index = 6;
        grid[3][3].index = 9;
        grid[4][3].index = 9;
        grid[5][3].index = 9;
        grid[6][3].index = 9;
        grid[7][3].index = 4;
        grid[10][3].index = 7;
        grid[11][3].index = 9;
        grid[2][4].index = 3;
        grid[3][4].index = 9;
        grid[4][4].index = 9;
        grid[5][4].index = 9;
        grid[6][4].index = 9;
        grid[7][4].index = 4;
        grid[11][4].index = 7;
        grid[0][5].index = 21;
        grid[2][5].index = 3;
        grid[3][5].index = 9;
        grid[4][5].index = 9;
        grid[5][5].index = 9;
        grid[6][5].index = 1;
        grid[7][5].index = 8;
        grid[2][6].index = 7;
        grid[3][6].index = 1;
        grid[4][6].index = 9;
        grid[5][6].index = 4;
        grid[4][7].index = 7;
        grid[5][7].index = 8;
        grid[9][7].index = 21;
        grid[4][8].index = 26;
        grid[5][8].index = 26;
        grid[6][8].index = 26;
        grid[7][8].index = 20;
        grid[2][9].index = 20;
        grid[3][9].index = 24;
        grid[4][9].index = 23;
        grid[5][9].index = 23;
        grid[6][9].index = 23;
        grid[7][9].index = 25;   
        
        // Three cells get a building, a timer of 24 and owner 1. These writes touch only those
        // three fields, not index.
        grid[10][5].building = 0;
        grid[10][5].timer = 24;
        grid[10][5].owner = 1;

        // Two of the three marked cells, grid[10][8] and grid[1][8], get building 1, while
        // grid[10][5] above gets 0. None of the three received a tile index in the list above.
        grid[10][8].building = 1;
        grid[10][8].timer = 24;
        grid[10][8].owner = 1;
 
        grid[1][8].building = 1;
        grid[1][8].timer = 24;
        grid[1][8].owner = 1;
 
        

        // Starting units in the order they are added. The first six share fourth argument 0 and
        // fifth argument 1; the seven after the blank line share 1 and 0, so that pair tells the
        // two groups apart. Their second values never exceed 11 and their third values never
        // exceed 9, within the grid's row and column counts.
        Vector sp = new Vector();
        sp.addElement( new Sprite(1,0,1,0,1) );
        sp.addElement( new Sprite(1,1,1,0,1) );
        sp.addElement( new Sprite(1,2,1,0,1) );
        sp.addElement( new Sprite(1,3,1,0,1) );
        sp.addElement( new Sprite(2,4,1,0,1) );
        sp.addElement( new Sprite(2,5,1,0,1) );

        sp.addElement( new Sprite(1,1,7,1,0) );
        sp.addElement( new Sprite(1,3,8,1,0) );
        sp.addElement( new Sprite(1,11,4,1,0) );
        sp.addElement( new Sprite(1,7,6,1,0) );
        sp.addElement( new Sprite(2,11,0,1,0) );
        sp.addElement( new Sprite(3,10,0,1,0) );
        sp.addElement( new Sprite(2,8,9,1,0) );
    
        // Creates the shared BattleCanvas only when none exists yet; after that the same instance
        // is reused by every stage. This check must run before loadLevel below, which would
        // otherwise be called on null.
        if( empire.cachedScreen == null )
            empire.cachedScreen = new BattleCanvas( empire );
    
        // instruction and op are parallel arrays of the same length, paired by position, so op[k]
        // goes with instruction[k]. Adding a line means growing both arrays by one.
        String [] instruction = new String[ 10 ];
        int [] op = new int[ 10 ];
        // The ten codes are 0, 1, 4, 5, 0, 3, 0, 2 and then -1 twice, so the two -1 entries pair
        // with the last two text lines. Across all six stages the codes range from -1 to 7, and
        // every stage ends its op array with -1.
        op[0] = 0; op[1] = 1; op[2] = 4; op[3] = 5; op[4] = 0;
        op[5] = 3; op[6] = 0; op[7] = 2; op[8] = -1; op[9] = -1;
        // All ten slots from 0 to 9 are filled, so no null entry reaches loadLevel.
        instruction[0] = "我光辉帝国于西域边境大败异族，开拓国土万里。这全赖诸位将军之功！";
        instruction[1] = "这是我们应该做的，能为陛下效劳是我的荣幸！";
        instruction[2] = "我鲁迪只想战死沙场，不愿封地待老。";
        instruction[3] = "异族溃败而首领未曾授首。臣愿为陛下领军消灭这个大患，还我国一个太平！";
        instruction[4] = "异族首领，现在究竟逃亡何处？";
        instruction[5] = "据报异族首领逃亡魔域，投奔魔域国王帕特里克。";
        instruction[6] = "夫雷特，我命你前往边境，执掌帝国西域将军，随时留意魔域的一举一动。";
        instruction[7] = "夫雷特遵命！";
        instruction[8] = "任务：击败异族的先锋部队，消灭他们设立在边城外的所有据点！";
        instruction[9] = "提示：派遣我方的突骑兵探明敌军的位置，随后调遣铁甲兵发动进攻。";
        
        // Passes width 10, height 12, the grid, the unit list, 0, stage number 1, and then the
        // paired codes and lines. The grid, Vector and arrays are all built fresh on each call, so
        // none of them carries anything over from an earlier stage.
        empire.cachedScreen.loadLevel( xLen, yLen, grid, sp, 0, 1, op, instruction );

    }
    /**
     * Builds the second stage, 12 columns by 14 rows. It is the only builder that marks no cell
     * with a building. As a result, every cell keeps its constructor's building, timer and owner
     * values, except the index-22 cells whose timer the pass below sets.
     */
    public void buildStage2(){        

        int xLen = 12;
        int yLen = 14;
        // The first subscript must stay under 14 and the second under 12; the largest used are
        // grid[12][4] and grid[6][11].
        LevelState [][] grid = new LevelState[yLen][xLen];
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                grid[i][j] = new LevelState();
            }
        }  

        // Sorted by the second subscript, as in the first stage. This stage adds the values 10 to
        // 18 and 22, none of which appear in stage one.
        grid[5][0].index = 3;
        grid[6][0].index = 9;
        grid[7][0].index = 9;
        grid[8][0].index = 12;
        grid[9][0].index = 13;
        grid[10][0].index = 4;
        grid[5][1].index = 7;
        grid[6][1].index = 1;
        grid[7][1].index = 9;
        grid[8][1].index = 12;
        grid[9][1].index = 13;
        grid[10][1].index = 4;
        grid[12][1].index = 21;
        grid[2][2].index = 22;
        grid[6][2].index = 27;
        grid[7][2].index = 3;
        grid[8][2].index = 12;
        grid[9][2].index = 13;
        grid[10][2].index = 4;
        grid[6][3].index = 27;
        grid[7][3].index = 3;
        grid[8][3].index = 16;
        grid[9][3].index = 17;
        grid[10][3].index = 4;
        grid[6][4].index = 27;
        grid[7][4].index = 3;
        grid[8][4].index = 9;
        grid[9][4].index = 1;
        grid[10][4].index = 8;
        grid[12][4].index = 22;
        grid[7][5].index = 7;
        grid[8][5].index = 8;
        grid[3][7].index = 6;
        grid[4][7].index = 2;
        grid[5][7].index = 2;
        grid[6][7].index = 2;
        grid[7][7].index = 2;
        grid[8][7].index = 5;
        grid[11][7].index = 20;
        grid[3][8].index = 3;
        grid[4][8].index = 15;
        grid[5][8].index = 11;
        grid[6][8].index = 11;
        grid[7][8].index = 14;
        grid[8][8].index = 4;
        grid[1][9].index = 21;
        grid[3][9].index = 3;
        grid[4][9].index = 12;
        grid[5][9].index = 18;
        grid[6][9].index = 10;
        grid[7][9].index = 17;
        grid[8][9].index = 4;
        grid[0][10].index = 26;
        grid[1][10].index = 26;
        grid[3][10].index = 3;
        grid[4][10].index = 12;
        grid[5][10].index = 13;
        grid[6][10].index = 1;
        grid[7][10].index = 1;
        grid[8][10].index = 8;
        grid[10][10].index = 22;
        grid[0][11].index = 23;
        grid[1][11].index = 23;
        grid[2][11].index = 25;
        grid[3][11].index = 3;
        grid[4][11].index = 12;
        grid[5][11].index = 13;
        grid[6][11].index = 4;
        
        // Scans the whole grid after all index writes, so every index-22 cell gets timer 1000
        // wherever it was placed. Here that covers three cells: grid[2][2], grid[12][4] and
        // grid[10][10]. If this loop ran before the index writes, it would see only the
        // constructor's defaults.
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                if( grid[i][j].index == 22 )
                    grid[i][j].timer = 1000; 
            }
        }

        // The first four units share fourth argument 0 and fifth 1; the eight after the blank line
        // share 1 and 2. In the fifth position this stage uses 2 where stage one used 0.
        Vector sp = new Vector();
        sp.addElement( new Sprite(0,2,1,0,1) );
        sp.addElement( new Sprite(1,1,3,0,1) );
        sp.addElement( new Sprite(1,4,3,0,1) );
        sp.addElement( new Sprite(3,3,2,0,1) );

        sp.addElement( new Sprite(1,1,8,1,2) );
        sp.addElement( new Sprite(1,6,6,1,2) );
        sp.addElement( new Sprite(1,11,10,1,2) );
        sp.addElement( new Sprite(1,11,4,1,2) );
        sp.addElement( new Sprite(3,12,2,1,2) );
        sp.addElement( new Sprite(3,11,6,1,2) );
        sp.addElement( new Sprite(2,10,8,1,2) );
        sp.addElement( new Sprite(2,12,8,1,2) );
  
        // Seven codes paired with seven lines; the last two codes are -1, so two trailing lines
        // have no code above -1.
        String [] instruction = new String[7];
        int [] op = new int[7];
        op[0] = 6; op[1] = 7; op[2] = 7; op[3] = 2; op[4] = 0;
        op[5] = -1; op[6] = -1;
        instruction[0] = "迦太，我命令你统帅百万魔域军队，去为帝国带来无上荣光。";
        instruction[1] = "帕特里克，魔域的方向就是征服，您的命令对我来说就是神的旨意！";
        instruction[2] = "我会让远方的异类国度匍匐在您的脚下，献上他们最宝贵的一切包括生命！";
        instruction[3] = "这帮魔域的禽兽！弟兄们，筑起要塞，守卫热土，帝国的子民决不会向魔人低头！";
        instruction[4] = "魔域人居然进攻我们光辉帝国，滋扰我边境，杀我子民。我要让他们付出代价！";
        instruction[5] = "任务：修建要塞，抵御魔域人的进攻，消灭所有魔域军队则胜利。";
        instruction[6] = "提示：修建所用的金钱可以派遣平民开矿获取，建造建筑物来生产军队。";
     
        // The same create-once check as in stage one; here it comes after the text arrays, which
        // still puts it before loadLevel.
        if( empire.cachedScreen == null )
            empire.cachedScreen = new BattleCanvas( empire );
        
        // Passes 1000 as the fifth argument and 2 as the stage number, together with the 12-by-14
        // size.
        empire.cachedScreen.loadLevel( xLen, yLen, grid, sp, 1000, 2, op, instruction );
    }
    /**
     * Builds the third stage, 12 columns by 16 rows, in this order: tile indices, a timer of 2000
     * on each index-22 cell, four building cells, twelve units, and seven text lines. Its index-22
     * timer of 2000 differs from the 1000 it passes to loadLevel, whereas stage two uses 1000 for
     * both.
     */
    public void buildStage3(){
        int xLen = 12; 
        int yLen = 16; 
        // The first subscript must stay under 16 and the second under 12; the largest used are
        // grid[14][10] for the rows and grid[7][11] for the columns.
        LevelState [][] grid = new LevelState[yLen][xLen];
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                grid[i][j] = new LevelState();
            }
        }  
   
        // Sorted by the second subscript. Rows 4 and 5 carry 27 in columns 0 to 4 and again in
        // columns 9 to 11, and in those same columns rows 6 and 7 carry 13 and 4.
        grid[4][0].index = 27;
        grid[5][0].index = 27;
        grid[6][0].index = 13;
        grid[7][0].index = 4;
        grid[10][0].index = 24;
        grid[11][0].index = 23;
        grid[12][0].index = 23;
        grid[13][0].index = 23;
        grid[14][0].index = 25;
        grid[1][1].index = 22;
        grid[4][1].index = 27;
        grid[5][1].index = 27;
        grid[6][1].index = 13;
        grid[7][1].index = 4;
        grid[10][1].index = 21;
        grid[11][1].index = 24;
        grid[12][1].index = 23;
        grid[13][1].index = 23;
        grid[14][1].index = 25;
        grid[4][2].index = 27;
        grid[5][2].index = 27;
        grid[6][2].index = 13;
        grid[7][2].index = 4;
        grid[4][3].index = 27;
        grid[5][3].index = 27;
        grid[6][3].index = 13;
        grid[7][3].index = 4;
        grid[2][4].index = 22;
        grid[4][4].index = 27;
        grid[5][4].index = 27;
        grid[6][4].index = 13;
        grid[7][4].index = 4;
        grid[11][4].index = 20;
        grid[4][5].index = 6;
        grid[5][5].index = 2;
        grid[6][5].index = 9;
        grid[7][5].index = 4;
        grid[4][6].index = 3;
        grid[5][6].index = 9;
        grid[6][6].index = 9;
        grid[7][6].index = 4;
        grid[4][7].index = 3;
        grid[5][7].index = 9;
        grid[6][7].index = 9;
        grid[7][7].index = 4;
        grid[4][8].index = 7;
        grid[5][8].index = 1;
        grid[6][8].index = 9;
        grid[7][8].index = 4;
        grid[13][8].index = 21;
        grid[4][9].index = 27;
        grid[5][9].index = 27;
        grid[6][9].index = 13;
        grid[7][9].index = 4;
        grid[10][9].index = 22;
        grid[4][10].index = 27;
        grid[5][10].index = 27;
        grid[6][10].index = 13;
        grid[7][10].index = 4;
        grid[0][11].index = 20;
        grid[4][11].index = 27;
        grid[5][11].index = 27;
        grid[6][11].index = 13;
        grid[7][11].index = 4;

        // Sets timer 2000 on the index-22 cells, which here are grid[1][1], grid[2][4] and
        // grid[10][9].
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                if( grid[i][j].index == 22 )
                    grid[i][j].timer = 2000; 
            }
        }

        // These four cells get a building, a timer of 24 and owner 1. Because they come after
        // the index-22 pass, a timer of 24 would take effect even on an index-22 cell.
        grid[14][10].building = 0;
        grid[14][10].timer = 24;
        grid[14][10].owner = 1;
        // grid[14][3] and grid[1][8] get building 1, grid[11][7] gets 2, and grid[14][10] gets 0.
        // None of these four cells had a tile index written above.
        grid[14][3].building = 1;
        grid[14][3].timer = 24;
        grid[14][3].owner = 1;
        grid[1][8].building = 1;
        grid[1][8].timer = 24;
        grid[1][8].owner = 1;
        grid[11][7].building = 2;
        grid[11][7].timer = 24;
        grid[11][7].owner = 1;

        // Four units with fourth argument 0 and fifth 3, then eight with 1 and 2. The second
        // values reach 15, as in Sprite(3,15,3,1,2), one less than the 16 rows.
        Vector sp = new Vector();
        sp.addElement( new Sprite(0,1,2,0,3) );
        sp.addElement( new Sprite(1,3,6,0,3) );
        sp.addElement( new Sprite(1,3,7,0,3) );
        sp.addElement( new Sprite(1,2,6,0,3) );

        sp.addElement( new Sprite(1,14,7,1,2) );
        sp.addElement( new Sprite(1,14,8,1,2) );
        sp.addElement( new Sprite(1,13,10,1,2) );
        sp.addElement( new Sprite(1,12,2,1,2) );
        sp.addElement( new Sprite(1,12,3,1,2) );
        sp.addElement( new Sprite(2,12,4,1,2) );
        sp.addElement( new Sprite(2,12,5,1,2) );
        sp.addElement( new Sprite(3,15,3,1,2) );

        // Reuses the canvas left by any earlier stage and creates it only if this is the first
        // stage built.
        if( empire.cachedScreen == null )
            empire.cachedScreen = new BattleCanvas( empire );

        // Seven codes for seven lines; only the final code is -1.
        String [] instruction = new String[7];
        int [] op = new int[7];
        op[0] = 4; op[1] = 2; op[2] = 4; op[3] = 2; op[4] = 7;
        op[5] = 4; op[6] = -1;
        instruction[0] = "夫雷特独守孤城，他的这份勇气和胆识值得所有学习！";
        instruction[1] = "我身为光辉帝国臣民，岂能向魔族低头！还请飞将军为战死的边城将士报仇！";
        instruction[2] = "鲁迪此来，正是受皇上委派，统帅我帝国军队，向魔人讨还血债！";
        instruction[3] = "我必将倾我所能辅助你！";
        instruction[4] = "为了魔域的荣耀，铁甲兵方阵！前进！！！";
        instruction[5] = "将士们,前方就是敌人，奋勇向前！让自己成为后世人永远敬仰和传颂的骄傲吧!";
        instruction[6] = "任务：消灭所有的敌军，摧毁他们的建筑！";

        // Stage number 3 with fifth argument 1000 and the 12-by-16 size.
        empire.cachedScreen.loadLevel( xLen, yLen, grid, sp, 1000, 3, op, instruction );

    }
    /**
     * Builds the fourth stage on a 16-by-16 grid, in the same order as stage three: tile indices,
     * a timer of 2000 on each index-22 cell, four building cells, ten units and six text lines.
     */
    public void buildStage4(){
        int xLen = 16;
        int yLen = 16;
        // The grid is square, so both subscripts must stay under 16; grid[15][15] is the largest
        // cell used.
        LevelState [][] grid = new LevelState[yLen][xLen];
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                grid[i][j] = new LevelState();
            }
        }  
        
        // Sorted by the second subscript, running from column 0 to column 15. Unlisted cells keep
        // their constructor defaults.
        grid[0][0].index = 23;
        grid[1][0].index = 23;
        grid[2][0].index = 23;
        grid[3][0].index = 25;
        grid[13][0].index = 20;
        grid[14][0].index = 20;
        grid[15][0].index = 26;
        grid[14][1].index = 24;
        grid[15][1].index = 23;
        grid[14][2].index = 24;
        grid[15][2].index = 23;
        grid[15][3].index = 21;
        grid[3][4].index = 27;
        grid[4][4].index = 27;
        grid[5][4].index = 27;
        grid[6][4].index = 27;
        grid[9][4].index = 27;
        grid[10][4].index = 27;
        grid[11][4].index = 27;
        grid[12][4].index = 27;
        grid[3][5].index = 27;
        grid[12][5].index = 27;
        grid[3][6].index = 27;
        grid[9][6].index = 6;
        grid[10][6].index = 2;
        grid[11][6].index = 2;
        grid[12][6].index = 27;
        grid[13][6].index = 2;
        grid[14][6].index = 2;
        grid[15][6].index = 2;
        grid[9][7].index = 3;
        grid[10][7].index = 15;
        grid[11][7].index = 11;
        grid[12][7].index = 18;
        grid[13][7].index = 11;
        grid[14][7].index = 11;
        grid[15][7].index = 11;
        grid[9][8].index = 3;
        grid[10][8].index = 16;
        grid[11][8].index = 10;
        grid[12][8].index = 27;
        grid[13][8].index = 16;
        grid[14][8].index = 19;
        grid[15][8].index = 18;
        grid[3][9].index = 27;
        grid[6][9].index = 22;
        grid[9][9].index = 7;
        grid[10][9].index = 1;
        grid[11][9].index = 1;
        grid[12][9].index = 27;
        grid[13][9].index = 3;
        grid[14][9].index = 12;
        grid[15][9].index = 18;
        grid[1][10].index = 22;
        grid[3][10].index = 27;
        grid[12][10].index = 27;
        grid[13][10].index = 3;
        grid[14][10].index = 12;
        grid[15][10].index = 19;
        grid[3][11].index = 27;
        grid[12][11].index = 27;
        grid[13][11].index = 3;
        grid[14][11].index = 12;
        grid[15][11].index = 18;
        grid[3][12].index = 27;
        grid[4][12].index = 27;
        grid[5][12].index = 27;
        grid[6][12].index = 27;
        grid[9][12].index = 27;
        grid[10][12].index = 27;
        grid[11][12].index = 27;
        grid[12][12].index = 27;
        grid[13][12].index = 3;
        grid[14][12].index = 12;
        grid[15][12].index = 18;
        grid[10][13].index = 7;
        grid[11][13].index = 1;
        grid[12][13].index = 9;
        grid[13][13].index = 9;
        grid[14][13].index = 12;
        grid[15][13].index = 18;
        grid[0][14].index = 26;
        grid[1][14].index = 26;
        grid[2][14].index = 26;
        grid[9][14].index = 22;
        grid[12][14].index = 3;
        grid[13][14].index = 9;
        grid[14][14].index = 12;
        grid[15][14].index = 18;
        grid[0][15].index = 23;
        grid[1][15].index = 23;
        grid[2][15].index = 23;
        grid[3][15].index = 25;
        grid[12][15].index = 3;
        grid[13][15].index = 9;
        grid[14][15].index = 12;
        grid[15][15].index = 18;

        // The index-22 cells that get timer 2000 here are grid[6][9], grid[1][10] and grid[9][14].
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                if( grid[i][j].index == 22 )
                    grid[i][j].timer = 2000; 
            }
        }

        // Four building cells: building 0 at grid[3][1], building 1 at grid[1][1], and building 2
        // at grid[14][4] and grid[7][1]. None of them received a tile index above.
        grid[3][1].building = 0;
        grid[3][1].timer = 24;
        grid[3][1].owner = 1;
        grid[1][1].building = 1;
        grid[1][1].timer = 24;
        grid[1][1].owner = 1;
        grid[14][4].building = 2;
        grid[14][4].timer = 24;
        grid[14][4].owner = 1;
        grid[7][1].building = 2;
        grid[7][1].timer = 24;
        grid[7][1].owner = 1;
       
        // Two units with fourth argument 0 and fifth 3, then eight with 1 and 2.
        Vector sp = new Vector();
        sp.addElement( new Sprite(0,5,15,0,3) );
        sp.addElement( new Sprite(1,8,15,0,3) );

        sp.addElement( new Sprite(1,8,8,1,2) );
        sp.addElement( new Sprite(1,7,8,1,2) );
        sp.addElement( new Sprite(2,10,5,1,2) );
        sp.addElement( new Sprite(2,11,5,1,2) );
        sp.addElement( new Sprite(1,12,3,1,2) );
        sp.addElement( new Sprite(1,12,2,1,2) );
        sp.addElement( new Sprite(3,12,1,1,2) );
        sp.addElement( new Sprite(3,8,3,1,2) );

        if( empire.cachedScreen == null )
            empire.cachedScreen = new BattleCanvas( empire );

        // Six codes for six lines, ending with a single -1.
        String [] instruction = new String[6];
        int [] op = new int[6];
        op[0] = 0; op[1] = 5; op[2] = 1; op[3] = 6; op[4] = 7;
        op[5] = -1;
        instruction[0] = "鲁迪在边境打了大胜仗，我拟派巴鲁斯和卡斯特率大军前往支援，彻底击败魔族！";
        instruction[1] = "我将抛弃一切杂念，势必斩杀敌方大将于我剑下！";
        instruction[2] = "夫雷特昔日曾去过魔域，我愿举荐他为我们的向导，夹击魔族、直捣敌巢！";
        instruction[3] = "我已亲自率领魔域大军到达边境，他们都是昔年曾征服各国的魔域劲旅！";
        instruction[4] = "愿为帕特里克同这群异类一决死战！";
        instruction[5] = "任务：消灭所有的敌军，摧毁他们的建筑！";

        // Fifth argument 2000 and stage number 4, with the 16-by-16 size.
        empire.cachedScreen.loadLevel( xLen, yLen, grid, sp, 2000, 4, op, instruction );
    }

    /**
     * Builds the fifth stage, 18 columns by 16 rows. Its building section writes six groups but
     * touches only five cells, because grid[14][12] is assigned twice.
     */
    public void buildStage5(){
        
        int xLen = 18;
        int yLen = 16; 
        // The first subscript must stay under 16 and the second under 18. Writes such as
        // grid[7][17] and grid[3][16] use the wider column range, so xLen must be at least 18
        // here.
        LevelState [][] grid = new LevelState[yLen][xLen];
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                grid[i][j] = new LevelState();
            }
        }  
        
        // Sorted by the second subscript. Because rows are the first subscript, any row value of
        // 16 or more would throw ArrayIndexOutOfBoundsException even though columns go up to 17.
        grid[13][0].index = 24;
        grid[14][0].index = 23;
        grid[15][0].index = 23;
        grid[5][1].index = 26;
        grid[6][1].index = 26;
        grid[15][1].index = 20;
        grid[2][2].index = 6;
        grid[3][2].index = 5;
        grid[4][2].index = 24;
        grid[5][2].index = 23;
        grid[6][2].index = 23;
        grid[7][2].index = 26;
        grid[10][2].index = 6;
        grid[11][2].index = 5;
        grid[1][3].index = 22;
        grid[2][3].index = 3;
        grid[3][3].index = 9;
        grid[4][3].index = 5;
        grid[5][3].index = 24;
        grid[6][3].index = 23;
        grid[7][3].index = 23;
        grid[8][3].index = 25;
        grid[9][3].index = 6;
        grid[10][3].index = 9;
        grid[11][3].index = 4;
        grid[13][3].index = 22;
        grid[2][4].index = 7;
        grid[3][4].index = 1;
        grid[4][4].index = 9;
        grid[5][4].index = 5;
        grid[6][4].index = 24;
        grid[7][4].index = 23;
        grid[8][4].index = 6;
        grid[9][4].index = 9;
        grid[10][4].index = 9;
        grid[11][4].index = 9;
        grid[12][4].index = 2;
        grid[13][4].index = 4;
        grid[4][5].index = 3;
        grid[5][5].index = 9;
        grid[6][5].index = 2;
        grid[7][5].index = 2;
        grid[8][5].index = 9;
        grid[9][5].index = 9;
        grid[10][5].index = 9;
        grid[11][5].index = 9;
        grid[12][5].index = 15;
        grid[13][5].index = 14;
        grid[14][5].index = 2;
        grid[15][5].index = 2;
        grid[4][6].index = 3;
        grid[5][6].index = 9;
        grid[6][6].index = 9;
        grid[7][6].index = 9;
        grid[8][6].index = 9;
        grid[9][6].index = 9;
        grid[10][6].index = 9;
        grid[11][6].index = 9;
        grid[12][6].index = 12;
        grid[13][6].index = 18;
        grid[14][6].index = 14;
        grid[15][6].index = 9;
        grid[4][7].index = 7;
        grid[5][7].index = 9;
        grid[6][7].index = 9;
        grid[7][7].index = 9;
        grid[8][7].index = 9;
        grid[9][7].index = 9;
        grid[10][7].index = 9;
        grid[11][7].index = 15;
        grid[12][7].index = 19;
        grid[13][7].index = 18;
        grid[14][7].index = 13;
        grid[15][7].index = 9;
        grid[5][8].index = 7;
        grid[6][8].index = 9;
        grid[7][8].index = 9;
        grid[8][8].index = 9;
        grid[9][8].index = 15;
        grid[10][8].index = 11;
        grid[11][8].index = 18;
        grid[12][8].index = 18;
        grid[13][8].index = 18;
        grid[14][8].index = 17;
        grid[15][8].index = 9;
        grid[1][9].index = 22;
        grid[4][9].index = 26;
        grid[6][9].index = 7;
        grid[7][9].index = 9;
        grid[8][9].index = 15;
        grid[9][9].index = 18;
        grid[10][9].index = 19;
        grid[11][9].index = 18;
        grid[12][9].index = 18;
        grid[13][9].index = 17;
        grid[14][9].index = 9;
        grid[15][9].index = 8;
        grid[3][10].index = 20;
        grid[4][10].index = 23;
        grid[5][10].index = 25;
        grid[7][10].index = 3;
        grid[8][10].index = 12;
        grid[9][10].index = 18;
        grid[10][10].index = 18;
        grid[11][10].index = 18;
        grid[12][10].index = 17;
        grid[13][10].index = 8;
        grid[14][10].index = 2;
        grid[2][11].index = 24;
        grid[3][11].index = 23;
        grid[4][11].index = 23;
        grid[5][11].index = 25;
        grid[6][11].index = 6;
        grid[7][11].index = 9;
        grid[8][11].index = 16;
        grid[9][11].index = 10;
        grid[10][11].index = 10;
        grid[11][11].index = 17;
        grid[12][11].index = 8;
        grid[3][12].index = 24;
        grid[4][12].index = 23;
        grid[6][12].index = 6;
        grid[7][12].index = 9;
        grid[8][12].index = 9;
        grid[9][12].index = 9;
        grid[10][12].index = 9;
        grid[11][12].index = 8;
        grid[6][13].index = 3;
        grid[7][13].index = 9;
        grid[8][13].index = 9;
        grid[9][13].index = 8;
        grid[6][14].index = 7;
        grid[7][14].index = 8;
        grid[8][14].index = 8;
        grid[12][14].index = 20;
        grid[2][15].index = 20;
        grid[7][15].index = 27;
        grid[8][15].index = 27;
        grid[9][15].index = 27;
        grid[10][15].index = 27;
        grid[3][16].index = 22;
        grid[7][16].index = 27;
        grid[8][16].index = 27;
        grid[7][17].index = 27;
        grid[8][17].index = 27;

        // The index-22 cells that get timer 2000 here are grid[1][3], grid[13][3], grid[1][9] and
        // grid[3][16].
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                if( grid[i][j].index == 22 )
                    grid[i][j].timer = 2000; 
            }
        }

        // grid[10][17] sits in the last column and gets building 0.
        grid[10][17].building = 0;
        grid[10][17].timer = 24;
        grid[10][17].owner = 1;
        grid[4][14].building = 1;
        grid[4][14].timer = 24;
        grid[4][14].owner = 1;
        grid[14][12].building = 1;
        grid[14][12].timer = 24;
        grid[14][12].owner = 1;
        grid[13][16].building = 2;
        grid[13][16].timer = 24;
        grid[13][16].owner = 1;
        // This is the second write to grid[14][12]. Building changes from 1 to 2, while timer and
        // owner are written again with the same 24 and 1, so the cell ends as building 2.
        grid[14][12].building = 2;
        grid[14][12].timer = 24;
        grid[14][12].owner = 1;
        // Unlike the other building cells in this stage, grid[7][12] also has index 9 from the
        // list above; these writes do not change that index.
        grid[7][12].building = 2;
        grid[7][12].timer = 24;
        grid[7][12].owner = 1;

        // Two units with 0 and 3 in the last two arguments, then six with 1 and 2.
        Vector sp = new Vector();
        sp.addElement( new Sprite(0,1,2,0,3) );
        sp.addElement( new Sprite(1,1,4,0,3) );

        sp.addElement( new Sprite(1,1,13,1,2) );
        sp.addElement( new Sprite(1,2,13,1,2) );
        sp.addElement( new Sprite(1,2,14,1,2) );
        sp.addElement( new Sprite(1,3,14,1,2) );
        sp.addElement( new Sprite(2,13,12,1,2) );
        sp.addElement( new Sprite(2,14,12,1,2) );

        if( empire.cachedScreen == null )
            empire.cachedScreen = new BattleCanvas( empire );
        
        // Five codes for five lines: the pair 5, 4 appears twice, followed by the closing -1.
        String [] instruction = new String[5];
        int [] op = new int[5];
        op[0] = 5; op[1] = 4; op[2] = 5; op[3] = 4;
        op[4] = -1;
        instruction[0] = "将士们，我们现在距家国万里，后退也是死，前进还有胜利的希望！";
        instruction[1] = "我们慷慨同仇，间关百战，建立万世功业的殊荣，尽在于此";
        instruction[2] = "士兵们，胜败在次一举，让我们创造辉煌吧！";
        instruction[3] = "跟着我，我永远都不会退缩的，冲啊！";
        instruction[4] = "任务：消灭所有的敌军，摧毁他们的建筑！";

        // Fifth argument 2000 and stage number 5, with the 18-by-16 size.
        empire.cachedScreen.loadLevel( xLen, yLen, grid, sp, 2000, 5, op, instruction );

    }
    /**
     * Builds the final stage on a 20-by-20 grid, the largest of the six, in the same order as
     * stages three to five. Its unit list goes back to the argument pairs 0, 1 and 1, 0 in the
     * last two positions, as in stage one.
     */
    public void buildStage6(){

        int xLen = 20;
        int yLen = 20;
        // Both subscripts must stay under 20; the writes reach as far as grid[19][19].
        LevelState [][] grid = new LevelState[yLen][xLen];
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                grid[i][j] = new LevelState();
            }
        }  
 
        // Sorted by the second subscript. Some rows are written in long runs; for example, row 18
        // carries index 4 in columns 6 to 10 and index 8 in column 11.
        grid[16][0].index = 24;
        grid[17][0].index = 23;
        grid[18][0].index = 23;
        grid[19][0].index = 23;
        grid[2][1].index = 22;
        grid[5][1].index = 6;
        grid[6][1].index = 2;
        grid[7][1].index = 2;
        grid[8][1].index = 2;
        grid[9][1].index = 2;
        grid[10][1].index = 2;
        grid[11][1].index = 2;
        grid[12][1].index = 5;
        grid[13][1].index = 21;
        grid[5][2].index = 3;
        grid[6][2].index = 9;
        grid[7][2].index = 15;
        grid[8][2].index = 11;
        grid[9][2].index = 11;
        grid[10][2].index = 11;
        grid[11][2].index = 14;
        grid[12][2].index = 9;
        grid[13][2].index = 2;
        grid[14][2].index = 2;
        grid[15][2].index = 2;
        grid[16][2].index = 2;
        grid[17][2].index = 5;
        grid[5][3].index = 3;
        grid[6][3].index = 9;
        grid[7][3].index = 16;
        grid[8][3].index = 10;
        grid[9][3].index = 18;
        grid[10][3].index = 18;
        grid[11][3].index = 18;
        grid[12][3].index = 11;
        grid[13][3].index = 11;
        grid[14][3].index = 11;
        grid[15][3].index = 14;
        grid[16][3].index = 9;
        grid[17][3].index = 4;
        grid[5][4].index = 3;
        grid[6][4].index = 9;
        grid[7][4].index = 9;
        grid[8][4].index = 9;
        grid[9][4].index = 12;
        grid[10][4].index = 18;
        grid[11][4].index = 18;
        grid[12][4].index = 18;
        grid[13][4].index = 18;
        grid[14][4].index = 18;
        grid[15][4].index = 18;
        grid[16][4].index = 14;
        grid[17][4].index = 4;
        grid[5][5].index = 7;
        grid[6][5].index = 1;
        grid[7][5].index = 9;
        grid[8][5].index = 9;
        grid[9][5].index = 12;
        grid[10][5].index = 19;
        grid[11][5].index = 18;
        grid[12][5].index = 18;
        grid[13][5].index = 18;
        grid[14][5].index = 18;
        grid[15][5].index = 19;
        grid[16][5].index = 13;
        grid[17][5].index = 4;
        grid[18][5].index = 5;
        grid[6][6].index = 3;
        grid[7][6].index = 9;
        grid[8][6].index = 15;
        grid[9][6].index = 18;
        grid[10][6].index = 18;
        grid[11][6].index = 18;
        grid[12][6].index = 18;
        grid[13][6].index = 18;
        grid[14][6].index = 18;
        grid[15][6].index = 18;
        grid[16][6].index = 13;
        grid[17][6].index = 9;
        grid[18][6].index = 4;
        grid[6][7].index = 3;
        grid[7][7].index = 9;
        grid[8][7].index = 16;
        grid[9][7].index = 18;
        grid[10][7].index = 18;
        grid[11][7].index = 18;
        grid[12][7].index = 19;
        grid[13][7].index = 18;
        grid[14][7].index = 18;
        grid[15][7].index = 18;
        grid[16][7].index = 13;
        grid[17][7].index = 9;
        grid[18][7].index = 4;
        grid[1][8].index = 21;
        grid[6][8].index = 7;
        grid[7][8].index = 1;
        grid[8][8].index = 9;
        grid[9][8].index = 16;
        grid[10][8].index = 10;
        grid[11][8].index = 18;
        grid[12][8].index = 18;
        grid[13][8].index = 18;
        grid[14][8].index = 18;
        grid[15][8].index = 18;
        grid[16][8].index = 17;
        grid[17][8].index = 9;
        grid[18][8].index = 4;
        grid[8][9].index = 3;
        grid[9][9].index = 9;
        grid[10][9].index = 9;
        grid[11][9].index = 12;
        grid[12][9].index = 18;
        grid[13][9].index = 18;
        grid[14][9].index = 18;
        grid[15][9].index = 17;
        grid[16][9].index = 9;
        grid[17][9].index = 9;
        grid[18][9].index = 4;
        grid[3][10].index = 22;
        grid[8][10].index = 3;
        grid[9][10].index = 9;
        grid[10][10].index = 9;
        grid[11][10].index = 12;
        grid[12][10].index = 18;
        grid[13][10].index = 18;
        grid[14][10].index = 13;
        grid[15][10].index = 9;
        grid[16][10].index = 9;
        grid[17][10].index = 9;
        grid[18][10].index = 4;
        grid[5][11].index = 21;
        grid[8][11].index = 3;
        grid[9][11].index = 9;
        grid[10][11].index = 9;
        grid[11][11].index = 12;
        grid[12][11].index = 18;
        grid[13][11].index = 10;
        grid[14][11].index = 17;
        grid[15][11].index = 9;
        grid[16][11].index = 9;
        grid[17][11].index = 1;
        grid[18][11].index = 8;
        grid[8][12].index = 3;
        grid[9][12].index = 9;
        grid[10][12].index = 9;
        grid[11][12].index = 16;
        grid[12][12].index = 17;
        grid[13][12].index = 9;
        grid[14][12].index = 9;
        grid[15][12].index = 9;
        grid[16][12].index = 8;
        grid[8][13].index = 7;
        grid[9][13].index = 9;
        grid[10][13].index = 9;
        grid[11][13].index = 9;
        grid[12][13].index = 9;
        grid[13][13].index = 9;
        grid[14][13].index = 9;
        grid[15][13].index = 8;
        grid[0][14].index = 20;
        grid[9][14].index = 7;
        grid[10][14].index = 1;
        grid[11][14].index = 1;
        grid[12][14].index = 1;
        grid[13][14].index = 1;
        grid[14][14].index = 8;
        grid[0][15].index = 26;
        grid[1][15].index = 26;
        grid[2][15].index = 26;
        grid[3][15].index = 25;
        grid[13][15].index = 27;
        grid[14][15].index = 27;
        grid[15][15].index = 27;
        grid[18][15].index = 27;
        grid[19][15].index = 27;
        grid[0][16].index = 23;
        grid[1][16].index = 23;
        grid[2][16].index = 23;
        grid[3][16].index = 23;
        grid[8][16].index = 21;
        grid[13][16].index = 27;
        grid[19][16].index = 27;
        grid[0][17].index = 23;
        grid[1][17].index = 23;
        grid[2][17].index = 23;
        grid[3][17].index = 25;
        grid[18][17].index = 22;
        grid[19][17].index = 27;
        grid[0][18].index = 23;
        grid[1][18].index = 23;
        grid[2][18].index = 25;
        grid[13][18].index = 27;
        grid[19][18].index = 27;
        grid[0][19].index = 23;
        grid[1][19].index = 25;
        grid[2][19].index = 20;
        grid[13][19].index = 27;
        grid[14][19].index = 27;
        grid[15][19].index = 27;
        grid[16][19].index = 27;
        grid[17][19].index = 27;
        grid[18][19].index = 27;
        grid[19][19].index = 27;

        // The index-22 cells that get timer 2000 here are grid[2][1], grid[3][10] and
        // grid[18][17].
        for( int i = 0; i < yLen; i++ ){
            for( int j = 0; j < xLen; j++ ){
                if( grid[i][j].index == 22 )
                    grid[i][j].timer = 2000; 
            }
        }

        // Eight marked cells. A building of 3 ([18][18]) appears only in this stage.
        grid[18][3].building = 0;
        grid[18][3].timer = 24;
        grid[18][3].owner = 1;
        grid[19][9].building = 1;
        grid[19][9].timer = 24;
        grid[19][9].owner = 1;
        grid[5][8].building = 1;
        grid[5][8].timer = 24;
        grid[5][8].owner = 1;
        grid[4][18].building = 2;
        grid[4][18].timer = 24;
        grid[4][18].owner = 1;
        grid[2][11].building = 2;
        grid[2][11].timer = 24;
        grid[2][11].owner = 1;
        grid[8][18].building = 2;
        grid[8][18].timer = 24;
        grid[8][18].owner = 1;
        // grid[17][11] also received index 1 above; the building writes leave that index as it is.
        grid[17][11].building = 2;
        grid[17][11].timer = 24;
        grid[17][11].owner = 1;
        grid[18][18].building = 3;
        grid[18][18].timer = 24;
        grid[18][18].owner = 1;

        // Two units with fourth argument 0 and fifth 1, then eight with 1 and 0. Their second and
        // third values stay under 20.
        Vector sp = new Vector();
        sp.addElement( new Sprite(0,3,3,0,1) );
        sp.addElement( new Sprite(1,4,3,0,1) );
        sp.addElement( new Sprite(1,4,11,1,0) );
        sp.addElement( new Sprite(1,4,10,1,0) );
        sp.addElement( new Sprite(1,11,17,1,0) );
        sp.addElement( new Sprite(1,10,17,1,0) );
        sp.addElement( new Sprite(1,17,18,1,0) );
        sp.addElement( new Sprite(1,16,17,1,0) );
        sp.addElement( new Sprite(2,11,16,1,0) );
        sp.addElement( new Sprite(2,12,16,1,0) );

        // Reuses the existing canvas or creates it if no stage has run yet, so loadLevel below is
        // never called on null.
        if( empire.cachedScreen == null )
            empire.cachedScreen = new BattleCanvas( empire );
        
        // Seven codes for seven lines, ending with a single -1.
        String [] instruction = new String[7];
        int [] op = new int[7];
        op[0] = 1; op[1] = 0; op[2] = 4; op[3] = 7;
        op[4] = 6; op[5] = 7; op[6] = -1;
        instruction[0] = "陛下请看，前方就是魔域都城，那个号称是曾百年没有被攻占的坚城！";
        instruction[1] = "将士们，朕就在这城下，看着你们征服这一座百年的坚城！";
        instruction[2] = "冲呀！杀呀！历史就要在我们的手下改变了啊！";
        instruction[3] = "人类已经包围了魔域城，这难道是神对我叛变的惩罚么？";
        instruction[4] = "不，帕特里克，这同样也是我们的机会！让我们尽一切的力量保卫魔域帝国！";
        instruction[5] = "这是最后的战争！天上的诸神都为此摒住了呼吸！";
        instruction[6] = "任务：消灭所有的敌军，摧毁他们的所有建筑！";

        // Stage number 6 with fifth argument 2000 and the 20-by-20 size; runStage(5) ends with
        // this call.
        empire.cachedScreen.loadLevel( xLen, yLen, grid, sp, 2000, 6, op, instruction );

    }
   
}
