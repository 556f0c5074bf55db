java cc.bralarel.ic.gui.Login > runMain.txt 2>&1
