:- discontiguous cbs/3.
cbs(btb,[id(math1610,LEC,1),id(math1610,REC,1)],-1).
