% Classes as the solver's data files give them
csid(id(math1610,LEC,1),base(3,2,csroom(50,[0,0,0,0],[],[],[math],[-1]),instr(SMAS000001),dept(1095)),_,faculty([[1,1,1,1,1,1,1,1,1,0]],[[0,-1,0,0,0,0,0,0,0,0]]),_,_).
csid(id(math1610,REC,1),base(2,3,csroom(25,[0,0,0,0],[],[],[],[]),instr(SMAS000001),dept(1095)),_,faculty([[1,1,1,1,1,1,1]],[[0,0,0,1,0,0,0]]),_,_).
csid(id(comp1800,LEC,1,[standard,evn]),base(2,3,csroom(100,[0,0,0,r],[id(lwsn,b151)],[-2],[],[]),instr(SMAS000002),dept(1128)),_,faculty([[]],[[0,0,0,0,0,0,0]]),_,_).
