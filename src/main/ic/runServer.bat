java cc.bralarel.ic.gui.DataServer.ServerStart -database ic -port 9001 -silent false > runServer.txt 2>&1
