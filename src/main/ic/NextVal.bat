java cc.bralarel.ic.util.NextVal > NextVal.txt 2>&1
