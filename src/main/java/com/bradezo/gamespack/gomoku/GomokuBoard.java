package com.bradezo.gamespack.gomoku;

/**
 * The GomokuBoard class implements a non-visual representation of the
 * state of a Gomoku board.  This includes the current position of the
 * game pieces and the move scores used by the computer player.
 * Cell values: 0 = empty, 1 = human stone, 2 = computer stone, 3 = border.
 */
public class GomokuBoard {
    public static char [][][] cells = new char[32][32][2];
    static int [][] scores = new int[32][32];
    static int minRow = 15;
    static int maxRow = 15;
    static int minCol = 15;
    static int maxCol = 15;
    static char turn = '\u0001';
    static int rowCompleted = 1;
    public static int gameState = 1;
    public static int aiRow = 0;
    public static int aiCol = 0;
    public static int humanRow = 0;
    public static int humanCol = 0;
    public static int lineCells[][] = {{0,0},{0,0},{0,0},{0,0},{0,0}};

    /**
     * The evaluate function evaluates the relative strength for the next
     * move by looking at the neighboring pieces, and adds the weighted
     * values to the move scores.
     *
     * @param player    Specifies whether to evaluate for the human or
     *                  the AI.
     * @param order     Weight applied to the values added to the move
     *                  scores for this player.
     * @return          The total pattern value found for the evaluated player.
     */
    static int evaluate (char player, float order) {
        int [] rowDiff={1, -1, 0,  0, 1,  -1, 1, -1};
        int [] colDiff={0,  0, 1, -1, 1,   1,-1, -1};
        int [][] nextStoneDistance = new int[32][32];
        int x; int w; int i;
       
        int evaluation=0;
        for (x = 0; x < 32; x ++)
           for (w = 0; w < 32; w ++)
                    nextStoneDistance[x][w] = 1;
       
        for (x = GomokuBoard.minRow - 4; x < GomokuBoard.maxRow + 4; x ++)
           for (i = GomokuBoard.minCol - 4; i < GomokuBoard.maxCol + 4; i ++) {
               if (cellAt(x,i) != 0)
                    continue;
               for (w = 0; w < 8; w ++) {
                    if (cellAt(x+1*rowDiff[w],i+1*colDiff[w])==player) { //seek for back to back, two,three, or four cells
                        if (cellAt(x+2*rowDiff[w],i+2*colDiff[w])==player) {
                            if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==player) {
                                if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                    evaluation+=80000;
                                    scores[x][i]+=order*80000;
                                }
                                else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                                    if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==player) {
                                        evaluation+=80000;
                                        scores[x][i]+=order*80000;
                                    }
                                    else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                        evaluation+=12000;
                                        scores[x][i]+=order*12000;
                                    }
                                    else {
                                        evaluation+=450;
                                        scores[x][i]+=order*450*nextStoneDistance[x][i]++;
                                    }
                                }
                                else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==player) {
                                    evaluation+=80000;
                                    scores[x][i]+=order*80000;
                                }
                                else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                    evaluation+=450;
                                    scores[x][i]+=order*450*nextStoneDistance[x][i]++;
                                }
                            }
                            else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==0) {
                                if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                    evaluation+=500;
                                    scores[x][i]+=order*500;
                                }
                                else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==player) {
                                    if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==0) {
                                        evaluation+=12000;
                                        scores[x][i]+=order*12000;
                                    }
                                    else if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==player) {
                                        evaluation+=40000;
                                        scores[x][i]+=order*80000/2;
                                    }
                                    else {
                                        evaluation+=450;
                                        scores[x][i]+=order*450*nextStoneDistance[x][i]++;
                                    }
                                }
                                else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                                    evaluation+=40;
                                    scores[x][i]+=order*40;
                                }
                                else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                    evaluation+=400;
                                    scores[x][i]+=order*400*nextStoneDistance[x][i]++;
                                }
                            }
                            else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==0) {
                                    evaluation+=40;
                                    scores[x][i]+=order*40;
                                }
                                else if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==player) {
                                    evaluation+=400;
                                    scores[x][i]+=order*400*nextStoneDistance[x][i]++;
                                }
                            }
                            else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==player) {
                                if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==0) {
                                    evaluation+=450;
                                    scores[x][i]+=order*450*nextStoneDistance[x][i]++;
                                }
                                else if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==player) {
                                    evaluation+=40000;
                                    scores[x][i]+=order*80000/2;
                                }
                            }
                        }
                        else if (cellAt(x+2*rowDiff[w],i+2*colDiff[w])==0) {
                            if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==player) {
                                    if (cellAt(x-3*rowDiff[w],i-3*colDiff[w])==0) {
                                        evaluation+=450;
                                        scores[x][i]+=order*450;
                                    }
                                    else if (cellAt(x-3*rowDiff[w],i-3*colDiff[w])==player) {
                                        evaluation+=400;
                                        scores[x][i]+=order*400*nextStoneDistance[x][i]++;
                                    }
                                    else {
                                        evaluation+=40;
                                        scores[x][i]+=order*40;
                                    }
                                }
                                else if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==0) {
                                    if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==0) {
                                        evaluation+=50;
                                        scores[x][i]+=order*50;
                                    }
                                    else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==player) {
                                        if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                                            evaluation+=450;
                                            scores[x][i]+=order*450;
                                        }
                                        else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                            evaluation+=400;
                                            scores[x][i]+=order*400*nextStoneDistance[x][i]++;
                                        }
                                        else {
                                            evaluation+=40;
                                            scores[x][i]+=order*40;
                                        }
                                    }
                                    else {
                                        evaluation+=50;
                                        scores[x][i]+=order*50;
                                    }
                                }
                                else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==0) {
                                    evaluation+=50;
                                    scores[x][i]+=order*50;
                                }
                                else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==player) {
                                    if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                                        evaluation+=450;
                                        scores[x][i]+=order*450;
                                    }
                                    else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                        evaluation+=400;
                                        scores[x][i]+=order*400*nextStoneDistance[x][i];
                                        nextStoneDistance[x][i]+=2;
                                    }
                                    else {
                                        evaluation+=40;
                                        scores[x][i]+=order*40;
                                    }
                                }
                            }
                            else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==player) {
                                if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])!=player) {
                                    if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==0) {
                                        evaluation+=250;
                                        scores[x][i]+=order*500/2;
                                    }
                                    else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==0) {
                                        evaluation+=40;
                                        scores[x][i]+=order*40;
                                    }
                                    else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==player) {
                                        evaluation+=400;
                                        scores[x][i]+=order*400;
                                    }
                                }
                            }
                            else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==0) {
                                if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                                    evaluation+=3;
                                    scores[x][i]+=order*3;
                                }
                                else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                    evaluation+=3;
                                    scores[x][i]+=order*3;
                                }
                            }
                            else if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==player) {
                                if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                                    evaluation+=40;
                                    scores[x][i]+=order*40;
                                }
                                else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                    evaluation+=400;
                                    scores[x][i]+=order*400*nextStoneDistance[x][i]++;
                                }
                            }
                        }
                        else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                            if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==player) {
                                if (cellAt(x-3*rowDiff[w],i-3*colDiff[w])==0) {
                                    evaluation+=40;
                                    scores[x][i]+=order*40;
                                }
                                else if (cellAt(x-3*rowDiff[w],i-3*colDiff[w])==player) {
                                    evaluation+=400;
                                    scores[x][i]+=order*400*nextStoneDistance[x][i]++;
                                }
                            }
                            else if (cellAt(x-2*rowDiff[w],i-2*colDiff[w])==0) {
                                if (cellAt(x-3*rowDiff[w],i-3*colDiff[w])==0) {
                                    evaluation+=3;
                                    scores[x][i]+=order*3;
                                }
                                else if (cellAt(x-3*rowDiff[w],i-3*colDiff[w])==player) {
                                    evaluation+=3;
                                    scores[x][i]+=order*3;
                                }
                            }
                        }
                    }
                    else if (cellAt(x+1*rowDiff[w],i+1*colDiff[w])==0&&cellAt(x+2*rowDiff[w],i+2*colDiff[w])==player) {
                        if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0&&cellAt(x+3*rowDiff[w],i+3*colDiff[w])==0) {
                            evaluation+=45;
                            scores[x][i]+=order*45;
                        }
                        else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])!=player) {
                            if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==player) {
                                if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])!=player) {
                                    if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                        if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                                            evaluation+=450;
                                            scores[x][i]+=order*450;
                                        }
                                        else if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                            evaluation+=400;
                                            scores[x][i]+=order*400*nextStoneDistance[x][i]++;
                                        }
                                        else {
                                            evaluation+=40;
                                            scores[x][i]+=order*40;
                                        }
                                    }
                                    else {
                                        evaluation+=40;
                                        scores[x][i]+=order*40;
                                    }
                                }
                            }
                            else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                evaluation+=3;
                                scores[x][i]+=order*3;
                            }
                            else {
                                evaluation+=3;
                                scores[x][i]+=order*3;
                            }
                        }
                    }
                    else if (cellAt(x+1*rowDiff[w],i+1*colDiff[w])==0&&cellAt(x+2*rowDiff[w],i+2*colDiff[w])==0
                            &&cellAt(x+3*rowDiff[w],i+3*colDiff[w])==player) {
                        if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0&&cellAt(x+4*rowDiff[w],i+4*colDiff[w])==0) {
                            evaluation+=45;
                            scores[x][i]+=order*45;
                        }
                        else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])!=player) {
                            if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==player) {
                                if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                    evaluation+=45;
                                    scores[x][i]+=order*45;
                                }
                                else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])!=player) {
                                    evaluation+=3;
                                    scores[x][i]+=order*3;
                                }
                            }
                            else if (cellAt(x-1*rowDiff[w],i-1*colDiff[w])==0) {
                                evaluation+=3;
                                scores[x][i]+=order*3;
                            }
                            else {
                                evaluation+=3;
                                scores[x][i]+=order*3;
                            }
                        }
                    }
               }
           }

        return evaluation;
    }

    /**
     * This method looks for five stones of the same player in a row.
     *
     * @param recordWin When set to 1, the winning line is stored, the game
     *                  is marked as over and the matching sound is queued.
     *                  Any other value only checks for a winner.
     * @return          The stone value of the winner, or 0 if there is none.
     */
    static int findWinner (int recordWin) {
         int [] rowDiff={1, 0, 1, -1,};
         int [] colDiff={0, 1, 1,  1,};

         for (int x = GomokuBoard.minRow - 4; x < GomokuBoard.maxRow + 4; x ++)
             for (int i = GomokuBoard.minCol - 4; i < GomokuBoard.maxCol + 4; i ++)
                 if (cells[x][i][0] > 0 && cells[x][i][0] != '\u0003')
                     for (int w = 0; w < 4; w ++)
                         if (cells[x+1*rowDiff[w]][i+1*colDiff[w]][0]==cells[x][i][0])
                             if (cellAt(x+2*rowDiff[w],i+2*colDiff[w])==cells[x][i][0])
                                 if (cellAt(x+3*rowDiff[w],i+3*colDiff[w])==cells[x][i][0])
                                     if (cellAt(x+4*rowDiff[w],i+4*colDiff[w])==cells[x][i][0]) {
                                         if (recordWin==1) {
                                             rowCompleted = 1;
                                             fillLine(x,i,w);
                                             if (cells[x][i][0]=='\u0001') {
                                                 gameState = 2;
                                                 GomokuMain.pendingSound = 2;
                                             } else {
                                                 gameState = 3;
                                                 GomokuMain.pendingSound = 1;
                                             }
                                         }
                                         return cells[x][i][0];
                                     }
         return 0;
    }

    /**
     * This method is called to let the computer place a stone on the board.
     * The move is stored in the two cell coordinates aiRow and aiCol.
     */
    static void chooseAiMove () {
        int x = 1, i = 1;
        int [] bestScore = {-300000,-300000};
        int [] bestRow = {1,1};
        int [] bestCol = {1,1};

        for (x = 1; x < 31; x ++)
            for (i = 1; i < 31; i ++)
                scores[x][i]=0;
        int aiEval = evaluate('\u0002',1); // Compare the strength of AI versus Human: the computer's own patterns
                                         // are weighted by 3.5 times the ratio of its evaluation to the human's.
        float aiWeight;
        for (x = 1; x < 31; x ++)
            for (i = 1; i < 31; i ++)
                scores[x][i]=0;
        int humanEval = evaluate('\u0001',1);
        if (humanEval!=0)
                aiWeight=(float)((float)aiEval/humanEval*3.5);
        else
                 aiWeight = 10;                     // fixed weight when the human has no patterns
        evaluate('\u0002', aiWeight);
        for (x = GomokuBoard.minRow - 4; x < GomokuBoard.maxRow + 4; x ++)
           for (i = GomokuBoard.minCol - 4; i < GomokuBoard.maxCol + 4; i ++)
              if (scores[x][i]>=bestScore[0] && cells[x][i][0]==0 && x>=1 && x<=GomokuView.boardColumns
                      && i>=1 && i<=GomokuView.boardRows)
                 if (scores[x][i]>bestScore[0]||Math.random()<0.5) { //choose randomly if two moves are equal
                     bestScore[0]=scores[x][i];
                     bestRow[0]=x;
                     bestCol[0]=i;
                 }
        if (bestScore[0]==-300000) return; // no empty cell is left on the board
        setCell(bestRow[0],bestCol[0],'\u0002');
        aiRow = bestRow[0];
        aiCol = bestCol[0];
    }

    /**
     * This method actually modify a Cell position.  It also widens the
     * box around the placed stones that is searched by the AI.
     *
     * @param row       The row of the modified cell.
     * @param col       The column of the modified cell.
     * @param stone     The new content of the cell, either a white or a
     *                  black piece.
     */
    static void setCell (int row, int col, char stone) {
         if (row<GomokuBoard.minRow)
             GomokuBoard.minRow = row;
         if (row>GomokuBoard.maxRow)
             GomokuBoard.maxRow = row;
         if (col<GomokuBoard.minCol)
             GomokuBoard.minCol = col;
         if (col>GomokuBoard.maxCol)
             GomokuBoard.maxCol = col;
         if (GomokuBoard.minRow<4)
             GomokuBoard.minRow=4;
         if (GomokuBoard.minCol<4)
             GomokuBoard.minCol=4;
         if ((GomokuBoard.maxRow>27))
             GomokuBoard.maxRow=27;
         if ((GomokuBoard.maxCol>27))
             GomokuBoard.maxCol=27;
         cells[row][col][0] = stone;
    }

    /**
     * Resets the board.
     */
    public static void reset() {
        // clear playing field
        for (int x = 0; x < cells.length; x ++)
            for (int i = 0; i < cells[x].length; i ++) {
                cells[x][i][0] = '\0';
            }

        // borders
        for (int x = 0; x < GomokuView.boardColumns+2; x ++)
            cells[x][0][0]='\u0003';

        for (int i = 0; i < GomokuView.boardRows+2; i ++)
            cells[0][i][0]='\u0003';

        for (int x = 0; x < GomokuView.boardColumns+2; x ++)
            cells[x][GomokuView.boardRows+1][0]='\u0003';

        for (int i = 0; i < GomokuView.boardRows+2; i ++)
            cells[GomokuView.boardColumns+1][i][0]='\u0003';

        // place first piece
        cells[GomokuView.boardColumns/2][GomokuView.boardRows/2][0]='\u0002';

        gameState = 0;
        turn = '\u0001';

        // neighboring box algorithm initialization
        minRow = GomokuView.boardColumns/2;
        minCol = GomokuView.boardRows/2;
        maxRow = GomokuView.boardColumns/2;
        maxCol = GomokuView.boardRows/2;
        rowCompleted = 0;
        aiRow = aiCol = humanRow = humanCol = 0;
    }

    /**
     * Places a human move at the specified coordinates.
     * @param x Horizontal coordinate of the point where the player
     *          touched the screen.
     * @param y Vertical coordinate of the point where the player
     *          touched the screen.
     */
    public static void placeHumanMove(int x, int y) {
        /*
         * Translates the touch coordinates into cells coordinates
         * and place the stone. If the move was legal, check for a winner
         * and let the computer answer while the game is not over.
         */
        int xIndex = x / GomokuMain.cellWidth;
        int yIndex = y / GomokuMain.cellHeight;

        int lastRow = humanRow, lastCol = humanCol;
        humanRow = xIndex+1;
        humanCol = yIndex+1;
        if (placeHumanStone()) {
            findWinner(1);
            if (rowCompleted == 0) {
                chooseAiMove();
                findWinner(1);
            }
        } else {
            humanRow = lastRow; // a refused tap is not the human's move
            humanCol = lastCol;
        }
    }

    /**
     * Gets the contents of a cell at given coordinates.
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return Return the contains of the cell at a given (row, column)
     *         position.  Return a border value if the position is
     *         outside the matrix.
     */
    static int cellAt(int row, int col) {
        if (row < 0) return 3;
        if (col < 0) return 3;
        if (row > 31) return 3;
        if (col > 31) return 3;
        return cells[row][col][0];
   }

    /**
     * Stores the five positions that defines a five-in-a-line.
     *
     * @param i   The row of the first stone of the line.
     * @param j   The column of the first stone of the line.
     * @param direction The direction of the line.
     */
    static void fillLine(int i, int j, int direction) {
        lineCells[0][0] = i;
        lineCells[0][1] = j;

        switch (direction) {
            case 0 :
                //horizontal
                lineCells[1][0] = i+1;
                lineCells[1][1] = j;
                lineCells[2][0] = i+2;
                lineCells[2][1] = j;
                lineCells[3][0] = i+3;
                lineCells[3][1] = j;
                lineCells[4][0] = i+4;
                lineCells[4][1] = j;
                break;
            case 1 :
                //vertical
                lineCells[1][0] = i;
                lineCells[1][1] = j+1;
                lineCells[2][0] = i;
                lineCells[2][1] = j+2;
                lineCells[3][0] = i;
                lineCells[3][1] = j+3;
                lineCells[4][0] = i;
                lineCells[4][1] = j+4;
                break;
            case 2 :
                //diagonal \
                lineCells[1][0] = i+1;
                lineCells[1][1] = j+1;
                lineCells[2][0] = i+2;
                lineCells[2][1] = j+2;
                lineCells[3][0] = i+3;
                lineCells[3][1] = j+3;
                lineCells[4][0] = i+4;
                lineCells[4][1] = j+4;
                break;
            case 3 :
                //diagonal /
                lineCells[1][0] = i-1;
                lineCells[1][1] = j+1;
                lineCells[2][0] = i-2;
                lineCells[2][1] = j+2;
                lineCells[3][0] = i-3;
                lineCells[3][1] = j+3;
                lineCells[4][0] = i-4;
                lineCells[4][1] = j+4;
                break;
        }
    }

    /**
     * Places the token in the board at position humanRow, humanCol.
     * Place the token if it is a legal move.
     */
    static boolean placeHumanStone() {
        if (humanRow < 1 || humanRow > GomokuView.boardColumns) return false;
        if (humanCol < 1 || humanCol > GomokuView.boardRows) return false;

        if (cells[humanRow][humanCol][0] != '\0') {
            return false;
        } else {
            setCell(humanRow, humanCol, '\u0001');
            return true;
        }
    }
}
