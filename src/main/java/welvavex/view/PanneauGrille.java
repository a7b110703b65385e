/*
 * Paints a Sudoku board from the controller's grid and turns mouse and key presses into a selected
 * cell and calls on the controller. The selection lives in two fields, with -1 meaning none. The
 * mouse handler, the arrow keys, selectionner and deselectionner change it and ask for a repaint,
 * and paintComponent reads it to choose each cell's background. Painting runs in three passes
 * (fills, digits, then lines) so the lines always sit on top. Digit entry and clearing are passed
 * to the controller; the panel itself never writes grid values.
 */
package welvavex.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import welvavex.controller.JeuController;
import welvavex.model.GrilleSudoku;

/**
 * Composant central : dessine la grille Sudoku 9×9 en Java2D.
 */
public class PanneauGrille extends JPanel {

    /**
     * Cell side in pixels. The board side is this times GrilleSudoku.TAILLE, so a TAILLE of 9
     * gives 486.
     */
    private static final int TAILLE_CELLULE = 54;
    private static final int TAILLE_GRILLE = TAILLE_CELLULE * GrilleSudoku.TAILLE;

    // ── Palette de couleurs ────────────────────────────────────────────────
    private static final Color COULEUR_FOND = Color.WHITE;
    private static final Color COULEUR_CELLULE_FIXE = new Color(235, 238, 250);
    private static final Color COULEUR_SELECTION = new Color(197, 202, 233);
    private static final Color COULEUR_MEME_CHIFFRE = new Color(225, 228, 248);
    private static final Color COULEUR_ERREUR = new Color(255, 205, 210);
    private static final Color COULEUR_LIGNE_FINE = new Color(180, 180, 195);
    private static final Color COULEUR_LIGNE_EPAISSE = new Color(63, 81, 181);
    private static final Color COULEUR_CHIFFRE_FIXE = new Color(40, 55, 100);
    private static final Color COULEUR_CHIFFRE_SAISI = new Color(33, 150, 243);
    private static final Color COULEUR_CHIFFRE_ERREUR = new Color(211, 47, 47);
    private static final Color COULEUR_MEME_ZONE = new Color(240, 242, 255);

    private JeuController controller;
    /**
     * Both indices are -1 when no cell is selected, and every handler checks for that before using
     * them.
     */
    private int ligneSelectionnee = -1;
    private int colSelectionnee = -1;

    public PanneauGrille(JeuController controller) {
        this.controller = controller;
        // The 4 extra pixels leave room for the 2-pixel line border on each side.
        setPreferredSize(new Dimension(TAILLE_GRILLE + 4, TAILLE_GRILLE + 4));
        setBackground(COULEUR_FOND);
        setBorder(BorderFactory.createLineBorder(COULEUR_LIGNE_EPAISSE, 2));

        // ── Souris ────────────────────────────────────────────────────────
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Integer division maps a pixel to a cell index, e.g. x = 120 gives column 120 /
                // 54 = 2.
                int col = e.getX() / TAILLE_CELLULE;
                int ligne = e.getY() / TAILLE_CELLULE;
                // Presses in the extra margin past the last cell give index TAILLE and are ignored
                // here.
                if (ligne >= 0 && ligne < GrilleSudoku.TAILLE && col >= 0 && col < GrilleSudoku.TAILLE) {
                    ligneSelectionnee = ligne;
                    colSelectionnee = col;
                    controller.celluleCliquee(ligne, col);
                    // Taking focus on click is what lets the key listener receive the following
                    // key presses.
                    requestFocusInWindow();
                    repaint();
                }
            }
        });

        // ── Clavier ───────────────────────────────────────────────────────
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (ligneSelectionnee < 0 || colSelectionnee < 0)
                    return;
                int code = e.getKeyCode();
                if (code >= KeyEvent.VK_1 && code <= KeyEvent.VK_9) {
                    // Key codes are consecutive from VK_0, so VK_7 minus VK_0 gives 7.
                    controller.saisirValeur(ligneSelectionnee, colSelectionnee, code - KeyEvent.VK_0);
                } else if (code >= KeyEvent.VK_NUMPAD1 && code <= KeyEvent.VK_NUMPAD9) {
                    // Same arithmetic as the top-row digits, e.g. VK_NUMPAD4 minus VK_NUMPAD0
                    // gives 4.
                    controller.saisirValeur(ligneSelectionnee, colSelectionnee, code - KeyEvent.VK_NUMPAD0);
                } else if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE ||
                        code == KeyEvent.VK_0) {
                    // Unlike saisirValeur, no cell is passed here, so the controller decides which
                    // cell is cleared.
                    controller.effacerCellule();
                } else if (code == KeyEvent.VK_UP && ligneSelectionnee > 0) {
                    ligneSelectionnee--;
                    repaint();
                } else if (code == KeyEvent.VK_DOWN && ligneSelectionnee < GrilleSudoku.TAILLE - 1) {
                    ligneSelectionnee++;
                    repaint();
                } else if (code == KeyEvent.VK_LEFT && colSelectionnee > 0) {
                    colSelectionnee--;
                    repaint();
                } else if (code == KeyEvent.VK_RIGHT && colSelectionnee < GrilleSudoku.TAILLE - 1) {
                    colSelectionnee++;
                    repaint();
                }
            }
        });
        // Without this the panel could not hold keyboard focus, and the key listener would never
        // fire.
        setFocusable(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // With no grid, only the background cleared by super.paintComponent is shown.
        GrilleSudoku grille = controller.getGrille();
        if (grille == null)
            return;

        dessinerFonds(g2, grille);
        dessinerChiffres(g2, grille);
        dessinerLignes(g2);
    }

    private void dessinerFonds(Graphics2D g2, GrilleSudoku grille) {
        // Empty cells hold 0, so a selected empty cell yields 0 and turns off the same-digit
        // highlight below.
        int valeurSelectionnee = (ligneSelectionnee >= 0 && colSelectionnee >= 0)
                ? grille.getValeur(ligneSelectionnee, colSelectionnee)
                : 0;

        for (int i = 0; i < GrilleSudoku.TAILLE; i++) {
            for (int j = 0; j < GrilleSudoku.TAILLE; j++) {
                int x = j * TAILLE_CELLULE;
                int y = i * TAILLE_CELLULE;

                // The first matching case wins, in this order: selection, error, same digit, same
                // row/column/block, fixed, plain. For example, a fixed cell in the selected row
                // takes the zone colour, not the fixed colour.
                if (i == ligneSelectionnee && j == colSelectionnee) {
                    g2.setColor(COULEUR_SELECTION);
                } else if (grille.estErreur(i, j)) {
                    g2.setColor(COULEUR_ERREUR);
                } else if (ligneSelectionnee >= 0 && colSelectionnee >= 0
                        && valeurSelectionnee != 0
                        && grille.getValeur(i, j) == valeurSelectionnee) {
                    g2.setColor(COULEUR_MEME_CHIFFRE);
                } else if (estDansLaMemeZone(i, j)) {
                    g2.setColor(COULEUR_MEME_ZONE);
                } else if (grille.estFixe(i, j)) {
                    g2.setColor(COULEUR_CELLULE_FIXE);
                } else {
                    g2.setColor(COULEUR_FOND);
                }
                g2.fillRect(x, y, TAILLE_CELLULE, TAILLE_CELLULE);
            }
        }
    }

    private boolean estDansLaMemeZone(int ligne, int col) {
        if (ligneSelectionnee < 0 || colSelectionnee < 0)
            return false;
        // A cell counts if it shares the row, the column or the block. The block test compares
        // block indices: with TAILLE_BLOC of 3, rows 4 and 5 are in the same block because 4 / 3
        // and 5 / 3 both equal 1.
        return (ligne == ligneSelectionnee
                || col == colSelectionnee
                || ((ligneSelectionnee / GrilleSudoku.TAILLE_BLOC == ligne / GrilleSudoku.TAILLE_BLOC)
                        && (colSelectionnee / GrilleSudoku.TAILLE_BLOC == col / GrilleSudoku.TAILLE_BLOC)));
    }

    private void dessinerChiffres(Graphics2D g2, GrilleSudoku grille) {
        for (int i = 0; i < GrilleSudoku.TAILLE; i++) {
            for (int j = 0; j < GrilleSudoku.TAILLE; j++) {
                int valeur = grille.getValeur(i, j);
                if (valeur == 0)
                    continue;

                int x = j * TAILLE_CELLULE;
                int y = i * TAILLE_CELLULE;
                // Fixed is tested before error, so a fixed digit flagged as an error keeps the
                // fixed colour. Its background still turns red unless the cell is selected.
                if (grille.estFixe(i, j)) {
                    g2.setFont(new Font("Arial", Font.BOLD, 22));
                    g2.setColor(COULEUR_CHIFFRE_FIXE);
                } else if (grille.estErreur(i, j)) {
                    g2.setFont(new Font("Arial", Font.BOLD, 22));
                    g2.setColor(COULEUR_CHIFFRE_ERREUR);
                } else {
                    g2.setFont(new Font("Arial", Font.PLAIN, 22));
                    g2.setColor(COULEUR_CHIFFRE_SAISI);
                }
                FontMetrics fm = g2.getFontMetrics();
                String txt = String.valueOf(valeur);
                // Centres the text across the cell: a 12-pixel-wide digit gives x + (54 - 12) / 2
                // = x + 21.
                int tx = x + (TAILLE_CELLULE - fm.stringWidth(txt)) / 2;
                // Places the baseline so the middle of the glyph, between ascent and descent, sits
                // at the vertical centre of the cell.
                int ty = y + (TAILLE_CELLULE + fm.getAscent() - fm.getDescent()) / 2;
                g2.drawString(txt, tx, ty);
            }
        }
    }

    private void dessinerLignes(Graphics2D g2) {
        // The loop runs TAILLE + 1 times so both outer edges are drawn.
        for (int i = 0; i <= GrilleSudoku.TAILLE; i++) {
            boolean estBlocBord = (i % GrilleSudoku.TAILLE_BLOC == 0);
            g2.setColor(estBlocBord ? COULEUR_LIGNE_EPAISSE : COULEUR_LIGNE_FINE);
            g2.setStroke(new BasicStroke(estBlocBord ? 2.5f : 0.8f));
            g2.drawLine(0, i * TAILLE_CELLULE, TAILLE_GRILLE, i * TAILLE_CELLULE);
            g2.drawLine(i * TAILLE_CELLULE, 0, i * TAILLE_CELLULE, TAILLE_GRILLE);
        }
    }

    // ── Getters/Setters ───────────────────────────────────────────────────
    public int getLigneSelectionnee() {
        return ligneSelectionnee;
    }

    public int getColSelectionnee() {
        return colSelectionnee;
    }

    /**
     * No bounds check is done here. Callers must pass indices from 0 to TAILLE - 1, or -1 for
     * none, because painting reads the grid at these indices.
     */
    public void selectionner(int ligne, int col) {
        ligneSelectionnee = ligne;
        colSelectionnee = col;
        repaint();
    }

    /**
     * Resetting both indices to -1 clears every selection-based highlight on the next paint.
     */
    public void deselectionner() {
        ligneSelectionnee = -1;
        colSelectionnee = -1;
        repaint();
    }
}
